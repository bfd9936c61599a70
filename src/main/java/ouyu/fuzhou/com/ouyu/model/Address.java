package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A user's saved address: home (type 1), company (type 2) or other (type 0). The server's
 * address.php replies also parse into it, carrying result. index_id is -1 when not yet saved.
 */
public class Address implements Serializable {
    /**
     * Server-side key of the address. Use it to update or delete an address that is already saved.
     */
    private int index_id;
    private int type;
    private String uid;
    private String description;
    /**
     * Coordinates come as strings inside Location.
     */
    private Location location;
    /**
     * Only meaningful on address.php replies. It stays 0 on addresses built locally.
     */
    private int result;

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
