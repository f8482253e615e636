package bt.xh.com.pritevo.model;

/**
 * Reply of the pay gateway, parsed by gson from {"data":{"qrcode":..,"realprice":..},..}.
 */
public class PayInfo {

    /**
     * null when the reply has no data object; field names must match the JSON keys.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String qrcode;
        private String realprice;

        public String getQrcode() {
            return qrcode;
        }

        public String getRealprice() {
            return realprice;
        }
    }
}
