package app.telvarix.boltPojos;

/**
 * Data of the app login (sendLoginResponse): the user's group and attributes.
 */
public class LoginSessionResponse {

    private String groupId;
    private Attributes attributes;

    public String getGroupId() {
        return groupId;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {

        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }
    }
}
