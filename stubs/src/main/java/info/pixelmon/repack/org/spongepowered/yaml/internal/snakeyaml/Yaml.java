// Stand-in for Pixelmon's repackaged SnakeYAML Yaml: hands on to org.yaml.snakeyaml.
package info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml;

import org.yaml.snakeyaml.constructor.BaseConstructor;

public class Yaml extends org.yaml.snakeyaml.Yaml {
    public Yaml() {
        super();
    }

    public Yaml(BaseConstructor constructor) {
        super(constructor);
    }
}
