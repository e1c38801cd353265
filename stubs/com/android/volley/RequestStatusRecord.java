// Stand-in for an addition of the maker's Volley fork (not in the served Volley 1.0.19): the
// outcome of the most recent request, kept by VolleySingleton.
package com.android.volley;

public class RequestStatusRecord {

    public static class RecentStatus {
        private final boolean requestSuccess;
        private final String bizName;

        RecentStatus(boolean requestSuccess, String bizName) {
            this.requestSuccess = requestSuccess;
            this.bizName = bizName;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }

        public String getBizName() {
            return bizName;
        }
    }
}
