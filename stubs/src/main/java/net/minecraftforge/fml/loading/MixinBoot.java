/* Stand-in for the mixin weaving of Forge's loader (host, not rebuilt here): boots the real Mixin library with the mod's ancientpeaks.mixins.json and, through a self-attached agent, passes every game and mod class through it as it loads. */
package net.minecraftforge.fml.loading;

import java.lang.instrument.*;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.util.IConsumer;

public final class MixinBoot {
    public static final String CONFIG = "ancientpeaks.mixins.json";
    /** Class name prefixes (slashed) never handed to Mixin: the JDK and the served libraries. */
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/xml/", "org/w3c/", "org/ietf/",
        "org/spongepowered/", "org/objectweb/asm/", "com/google/common/", "com/google/thirdparty/", "com/google/gson/",
        "com/google/errorprone/", "org/junit/", "junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
        "net/bytebuddy/", "org/slf4j/", "com/electronwill/nightconfig/", "it/unimi/dsi/fastutil/", "net/jodah/typetools/",
        "org/jetbrains/annotations/", "org/intellij/", "net/minecraftforge/fml/loading/Mixin"
    };
    private static final List<Throwable> ERRORS = new CopyOnWriteArrayList<>();
    private static volatile boolean woven;

    private MixinBoot() {}

    /** Starts weaving once (later calls do nothing); must run before any game or mod class loads. Mixin's side is taken from FMLEnvironment.dist. */
    public static synchronized void weave() {
        if (woven) return;
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(FMLEnvironment.dist.isClient()
                    ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            Mixins.addConfiguration(CONFIG);
            gotoDefaultPhase();
            IMixinTransformer transformer = MixinService.transformer;
            if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
            Instrumentation inst = ByteBuddyAgent.install();
            inst.addTransformer(new Weaver(transformer), false);
            woven = true;
        } catch (RuntimeException | LinkageError e) { throw new IllegalStateException("Mixin weaving could not start", e); }
    }

    /** Every error Mixin raised while weaving a class (the class then loaded unwoven). */
    public static List<Throwable> errors() { return List.copyOf(ERRORS); }

    private static void gotoDefaultPhase() {
        IConsumer<MixinEnvironment.Phase> consumer = MixinService.phaseConsumer;
        if (consumer != null) {
            consumer.accept(MixinEnvironment.Phase.DEFAULT);
            return;
        }
        try {
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot move Mixin to the DEFAULT phase", e); }
    }

    static boolean skipped(String slashedName) {
        for (String p : SKIP) {
            if (slashedName.startsWith(p)) return true;
        }
        return false;
    }

    private record Weaver(IMixinTransformer transformer) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || loader == null || redefined != null || skipped(className)) return null;
            String name = className.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                ERRORS.add(new IllegalStateException("Mixin failed on " + name, t));
                System.err.println("[MixinBoot] weaving " + name + " failed: " + t);
                return null;
            }
        }
    }
}
