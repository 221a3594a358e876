package app.common;

/**
 * A named, versioned feature of the Play-services API.
 */
public class Feature {

    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return name + " v" + version;
    }
}
