/* Stand-in for the Mixin service Forge's loader provides (host, not rebuilt here): lets the real Mixin library read class bytes and find classes here. */
package net.minecraftforge.fml.loading;

import java.io.*;
import java.net.URL;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    static volatile IMixinTransformer transformer;
    static volatile IConsumer<MixinEnvironment.Phase> phaseConsumer;
    private final IContainerHandle primary = new ContainerHandleVirtual("ancientpeaks-host");

    private static ClassLoader loader() { return MixinService.class.getClassLoader(); }

    @Override
    public String getName() { return "StandInHost"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        super.offer(internal);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        MixinService.phaseConsumer = phaseConsumer;
    }

    @Override
    protected ILogger createLogger(String name) { return new QuietLogger(name); }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return null; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return primary; }

    @Override
    public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }

    @Override
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader()); }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** Reads the raw .class bytes (names come dotted or slashed); a missing class is a ClassNotFoundException. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        // The runTransformers argument is ignored here: the bytes are always the untransformed
        // class file read through the class loader, although Mixin's interface lets a caller ask
        // for a class with transformers run.
        String resource = name.replace('.', '/') + ".class";
        byte[] bytes;
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) throw new ClassNotFoundException(name.replace('/', '.'));
            bytes = in.readAllBytes();
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** Mixin's console logger, with INFO and below shown only under -Dancientpeaks.mixinVerbose=true. */
    static final class QuietLogger extends LoggerAdapterConsole {
        QuietLogger(String name) { super(name); }

        private static boolean shown(Level level) {
            return level.ordinal() <= Level.WARN.ordinal() || Boolean.getBoolean("ancientpeaks.mixinVerbose");
        }

        @Override
        public void log(Level level, String message, Object... params) {
            if (shown(level)) super.log(level, message, params);
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (shown(level)) super.log(level, message, t);
        }

        @Override
        public void catching(Level level, Throwable t) {
            if (shown(level)) super.catching(level, t);
        }
    }
}
