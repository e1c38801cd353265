package com.common.common.announcement.net;

/**
 * The announcement server's answer (JSON): data.announcementInfoDTO holds the announcement.
 */
public class AnnouncementGetInfoResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private AnnouncementInfoDTO announcementInfoDTO;

        public AnnouncementInfoDTO getAnnouncementInfoDTO() {
            return announcementInfoDTO;
        }
    }

    /**
     * clickBehavior: 1 closes and leaves the screen, 2 closes, others keep it open.
     */
    public static class AnnouncementInfoDTO {
        private int clickBehavior;
        private String announcementTitle;
        private String announcementContent;

        public int getClickBehavior() {
            return clickBehavior;
        }

        public String getAnnouncementTitle() {
            return announcementTitle;
        }

        public String getAnnouncementContent() {
            return announcementContent;
        }
    }
}
