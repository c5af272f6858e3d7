// Stand-in for Pixelmon's repackaged SnakeYAML SafeConstructor: hands on to org.yaml.snakeyaml's.
package info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml.constructor;

import org.yaml.snakeyaml.LoaderOptions;

public class SafeConstructor extends org.yaml.snakeyaml.constructor.SafeConstructor {
    public SafeConstructor() {
        super(new LoaderOptions());
    }
}
