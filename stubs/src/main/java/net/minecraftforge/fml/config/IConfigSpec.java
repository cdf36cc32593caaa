/* Stand-in for Forge's IConfigSpec (host, not rebuilt here): a config layout the loader can fill from a file. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Takes the file-backed config: loads it, corrects it against the spec and saves it when anything was missing or wrong. */
    void acceptConfig(CommentedFileConfig config);

}
