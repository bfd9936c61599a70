package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of collect.php: result (0 success) and, for index, the user's collects; for create
 * and delete, the affected collect's index_id, stopid, lineid and type.
 */
public class CollectData implements Serializable {
    private int result;
    /**
     * Filled for index replies only. On create and delete replies it stays null.
     */
    private List<Collect> collectionList;
    /**
     * These ids are strings, while checkIDinCollectList takes an int.
     */
    private String index_id;
    private String stopid;
    private String lineid;
    private int type;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<Collect> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<Collect> collectionList) {
        this.collectionList = collectionList;
    }

    public String getIndex_id() {
        return index_id;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public String getStopid() {
        return stopid;
    }

    public void setStopid(String stopid) {
        this.stopid = stopid;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whether a collect holds this id: a stop (type 1) by stopid or a line (type 2) by lineid.
     */
    public boolean checkIDinCollectList(int id) {
        // With no list, for example on a create or delete reply, nothing matches.
        if (collectionList == null) {
            return false;
        }
        // Ids are compared as decimal text, so 12 matches "12" but not "012".
        String strID = String.valueOf(id);
        for (Collect collect : collectionList) {
            // One number can be both a stop id and a line id, so the type decides which field
            // counts. Stop 12 matches only a type 1 collect with stopid "12". Collects of any
            // other type never match.
            if ((collect.getType() == 1 && strID.equals(collect.getStopid()))
                    || (collect.getType() == 2 && strID.equals(collect.getLineid()))) {
                return true;
            }
        }
        return false;
    }
}
