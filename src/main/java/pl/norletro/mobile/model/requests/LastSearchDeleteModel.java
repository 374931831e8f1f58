/*
 * Mutable holder of three ids. searchId is a primitive long, so it reads as 0 until set, while
 * customerId and profileId are boxed and stay null until a setter gives them a value.
 */
package pl.norletro.mobile.model.requests;

/**
 * Identifies one stored booker search; DeleteLastSearchRequest puts these values in its URL.
 */
public class LastSearchDeleteModel {
    private long searchId;
    /**
     * Boxed, so null marks an id that was not given, which the primitive searchId above cannot
     * express.
     */
    private Long customerId;
    private Long profileId;

    public long getSearchId() {
        return searchId;
    }

    public void setSearchId(long searchId) {
        this.searchId = searchId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }
}
