/*
 * Models the device-list reply. The top level carries code and message, and data holds one live
 * address plus a list of devices. Each ListBean describes one device: its id, IP, type, colour,
 * status, and its camera's string, user and password. All values are strings, so type and status
 * codes compare as text.
 */
package com.draletro.robotproject.model;

import java.util.List;

/**
 * The game server's device list (app/common/getDevice).
 */
public class DeviceM {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * One address shared by the whole list, not set per device.
         */
        private String liveAddress;
        private List<ListBean> list;

        public String getLiveAddress() {
            return liveAddress;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String deviceId;
            private String deviceIp;
            private String deviceType;
            private String color;
            private String status;
            /**
             * Each device carries its camera's details, including user and password, as plain
             * strings.
             */
            private String cameraStr;
            private String cameraUser;
            private String cameraPwd;

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceIp() {
                return deviceIp;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public String getColor() {
                return color;
            }

            public String getStatus() {
                return status;
            }

            public String getCameraStr() {
                return cameraStr;
            }

            public String getCameraUser() {
                return cameraUser;
            }

            public String getCameraPwd() {
                return cameraPwd;
            }
        }
    }
}
