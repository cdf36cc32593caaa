/* Stand-in for Forge's IEventBus (host, not rebuilt here): listeners subscribe per event type; post calls them. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes a listener; its event type is read from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Subscribes a listener for an explicitly given event type. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Calls, in subscription order, every listener whose type is the event's class or a superclass; true if canceled. */
    boolean post(Event event);
}
