/* Stand-in for Forge's RegisterEvent (host, not rebuilt here): posted on each mod bus while the loader opens registration. */
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
