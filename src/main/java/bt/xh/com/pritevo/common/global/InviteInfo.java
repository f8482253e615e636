/*
 * Holds one invite record: the user, their own code, the code of whoever invited them, a count,
 * and free-period and timestamp strings, all through plain getters and setters.
 */
package bt.xh.com.pritevo.common.global;

public class InviteInfo {

    /**
     * Boxed, so an unset id stays null, while invite_count below is a primitive int that defaults
     * to 0.
     */
    private Integer id;
    /**
     * Fields use underscore names but accessors are camel case, e.g. user_id is read with
     * getUserId.
     */
    private String user_id;
    private String own_invite_code;
    private String inviter_code;
    private int invite_count;
    /**
     * The times are kept as raw strings; nothing here parses or checks their format.
     */
    private String free_end_time;
    private String create_data_time;
    private String update_data_time;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getOwnInviteCode() {
        return own_invite_code;
    }

    public void setOwnInviteCode(String own_invite_code) {
        this.own_invite_code = own_invite_code;
    }

    public String getInviterCode() {
        return inviter_code;
    }

    public void setInviterCode(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public int getInviteCount() {
        return invite_count;
    }

    public void setInviteCount(int invite_count) {
        this.invite_count = invite_count;
    }

    public String getFreeEndTime() {
        return free_end_time;
    }

    public void setFreeEndTime(String free_end_time) {
        this.free_end_time = free_end_time;
    }

    public String getCreateDataTime() {
        return create_data_time;
    }

    public void setCreateDataTime(String create_date_time) {
        this.create_data_time = create_date_time;
    }

    public String getUpdateDataTime() {
        return update_data_time;
    }

    public void setUpdateDataTime(String update_data_time) {
        this.update_data_time = update_data_time;
    }
}
