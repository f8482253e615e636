/*
 * Plain holder of an id and two image strings, each read and written through a getter and setter
 * with no checks.
 */
package bt.xh.com.pritevo.model;

public class Pay {

    private int id;
    private String payfor_img;
    private String wx_img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayfor_img() {
        return payfor_img;
    }

    public void setPayfor_img(String payfor_img) {
        this.payfor_img = payfor_img;
    }

    public String getWx_img() {
        return wx_img;
    }

    public void setWx_img(String wx_img) {
        this.wx_img = wx_img;
    }
}
