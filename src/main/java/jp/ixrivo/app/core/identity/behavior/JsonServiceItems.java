/*
 * Holds a service schedule: start and stop date strings plus three TempTypes groups (off, check,
 * available), each with a login message and a list of ServiceTypes entries. The setters are
 * package-private and are called by the JSON mappers in this package, while callers read through
 * the public getters. clone gives a shallow copy.
 */
package jp.ixrivo.app.core.identity.behavior;

import java.util.List;

public class JsonServiceItems implements Cloneable {

    /**
     * These repeat the JSON keys, but JsonServiceItems$$JsonObjectMapper writes its key strings
     * out itself, so a renamed key has to be changed there as well.
     */
    private static final String START_DATE = "start_date";
    private static final String STOP_DATE = "stop_date";
    private static final String TEMP_OFF = "temp_off";
    private static final String TEMP_CHECK = "temp_check";
    private static final String TEMP_AVAILABLE = "temp_available";

    /**
     * super.clone copies only the field references, so the clone shares its TempTypes objects and
     * their service lists with the original; a change to a nested list through one shows in the
     * other. Because Cloneable is implemented, the catch branch is not reached.
     */
    public JsonServiceItems clone() {
        try {
            return (JsonServiceItems) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Filled by JsonServiceItems$TempTypes$$JsonObjectMapper; mServiceTypes is an ArrayList when
     * the JSON value was an array and null otherwise.
     */
    public static class TempTypes {
        private static final String LOGIN_MESSAGE = "login_message";
        private static final String SERVICE_TYPES = "service_types";
        public String mLoginMessage;
        public List<ServiceTypes> mServiceTypes;

        public String getLoginMessage() {
            return mLoginMessage;
        }

        void setLoginMessage(final String loginMessage) {
            mLoginMessage = loginMessage;
        }

        public List<ServiceTypes> getServiceTypes() {
            return mServiceTypes;
        }

        void setServiceTypes(final List<ServiceTypes> serviceTypes) {
            mServiceTypes = serviceTypes;
        }

        @Override
        public String toString() {
            // Prints only the service list, not the login message.
            return "TempTypes{" +
                    "mServiceTypes=" + mServiceTypes +
                    '}';
        }
    }

    /**
     * Every field is kept as text, including the order, so any numeric sort must parse mOrder
     * first; compared as strings, "10" sorts before "9".
     */
    public static class ServiceTypes {
        private static final String SERVICE_ID = "service_id";
        private static final String NAME = "name";
        private static final String EXPRAM = "exparam";
        private static final String LOGIN_URI = "login_uri";
        private static final String ORDER = "order";
        private static final String DESCRIPTION = "description";
        public String mServiceId;

        public String mName;

        public String mExparam;

        public String mLoginUri;

        public String mOrder;

        public String mDescription;

        public String getServiceId() {
            return mServiceId;
        }

        void setServiceId(final String serviceId) {
            mServiceId = serviceId;
        }

        public String getName() {
            return mName;
        }

        void setName(final String name) {
            mName = name;
        }

        public String getExparam() {
            return mExparam;
        }

        void setExparam(final String exparam) {
            mExparam = exparam;
        }

        public String getLoginUri() {
            return mLoginUri;
        }

        void setLoginUri(final String loginUri) {
            mLoginUri = loginUri;
        }

        public String getOrder() {
            return mOrder;
        }

        void setOrder(final String order) {
            mOrder = order;
        }

        public String getDescription() {
            return mDescription;
        }

        void setDescription(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            // Prints only the id, name and order, leaving out the description, exparam and login
            // URI.
            return "ServiceTypes{" +
                    "mServiceId='" + mServiceId + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mOrder='" + mOrder + '\'' +
                    '}';
        }
    }

    /**
     * Each field stays null when its key is missing from the JSON; the three TempTypes fields are
     * also null when their value is not an object.
     */
    protected String mStartDate;
    protected String mStopDate;
    protected TempTypes mTempOff;
    protected TempTypes mTempCheck;
    protected TempTypes mTempAvailable;

    public String getStartDate() {
        return mStartDate;
    }

    void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getStopDate() {
        return mStopDate;
    }

    void setStopDate(String stopDate) {
        mStopDate = stopDate;
    }

    public TempTypes getTempOff() {
        return mTempOff;
    }

    void setTempOff(TempTypes tempOff) {
        mTempOff = tempOff;
    }

    void setTempCheck(final TempTypes tempCheck) {
        mTempCheck = tempCheck;
    }

    public TempTypes getTempCheck() {
        return mTempCheck;
    }

    public TempTypes getTempAvailable() {
        return mTempAvailable;
    }

    void setTempAvailable(final TempTypes tempAvailable) {
        mTempAvailable = tempAvailable;
    }
}
