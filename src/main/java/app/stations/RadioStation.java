/*
 * Holds the identifier, the name and the stream, home and icon addresses of one directory entry;
 * the fields stay mutable after construction.
 */
package app.stations;

/**
 * One station found in the online directory.
 */
public class RadioStation {

    public String stationUuid;
    public String name;
    public String streamUrl;
    public String homeUrl;
    public String iconUrl;

    public RadioStation(String stationUuid, String name, String streamUrl, String homeUrl, String iconUrl) {
        this.stationUuid = stationUuid;
        this.name = name;
        this.streamUrl = streamUrl;
        this.homeUrl = homeUrl;
        this.iconUrl = iconUrl;
    }
}
