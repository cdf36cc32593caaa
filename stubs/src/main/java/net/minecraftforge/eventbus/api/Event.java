/* Stand-in for Forge's eventbus Event (host, not rebuilt here): base class of everything posted on a bus. */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

}
