/*
 * Wraps an address-list response: result, uid and msg sit alongside the raw addresses, and
 * getAddrListForView reshapes them for display.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressData implements Serializable {

    private List<Address> addrList;
    private String uid;
    private int result;
    private String msg;

    public List<Address> getAddrList() {
        return addrList;
    }

    /**
     * Builds a list with a fixed shape. It holds the first type 1 address or a type 1 placeholder,
     * then the first type 2 address or a type 2 placeholder, then every type 0 address in order,
     * then a type 100 placeholder. Placeholders carry index_id -1. For example, [0 A, 2 B, 0 C]
     * gives [placeholder 1, B, A, C, placeholder 100]. Extra type 1 or 2 entries and any other
     * types are dropped, and addrList must be non-null.
     */
    public List<Address> getAddrListForView() {
        List<Address> temp = new ArrayList<>();
        int i = 0;
        for(i = 0; i <addrList.size(); i ++) {
            if(addrList.get(i).getType() == 1) {
                temp.add(addrList.get(i));
                break;
            }
        }
        if(temp.size() != 1){
            Address tempAddr = new Address();
            tempAddr.setType(1);
            tempAddr.setIndex_id(-1);
            temp.add(tempAddr);
        }
        for(i = 0; i <addrList.size(); i ++) {
            if(addrList.get(i).getType() == 2) {
                temp.add(addrList.get(i));
                break;
            }
        }
        // After the first step temp always holds one entry, so a size other than 2 means no type 2
        // address was found.
        if(temp.size() != 2){
            Address tempAddr = new Address();
            tempAddr.setType(2);
            tempAddr.setIndex_id(-1);
            temp.add(tempAddr);
        }

        for(i = 0; i < addrList.size(); i ++) {
            if(addrList.get(i).getType() == 0) {
                temp.add(addrList.get(i));
            }
        }

        Address tempAddr = new Address();
        tempAddr.setType(100);
        tempAddr.setIndex_id(-1);
        temp.add(tempAddr);

        return temp;
    }

    public void setAddrList(List<Address> addrList) {
        this.addrList = addrList;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
