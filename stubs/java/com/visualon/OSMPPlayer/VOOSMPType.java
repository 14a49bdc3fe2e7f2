// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPType): the SDK's value types the app and its player layer use.
package com.visualon.OSMPPlayer;

public class VOOSMPType {

    /** The calls' return codes. */
    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0x00000000),
        VO_OSMP_ERR_UNINITIALIZE(0x80000001),
        VO_OSMP_ERR_STATUS(0x80000002),
        VO_OSMP_ERR_POINTER(0x80000003);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How a source is opened. */
    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC,
        VO_OSMP_FLAG_SRC_OPEN_SYNC
    }

    /** The video's aspect ratio. */
    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_ORIGINAL(0),
        VO_OSMP_RATIO_AUTO(99);

        private final int value;

        VO_OSMP_ASPECT_RATIO(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The aspect ratio for a number from an event's parameter; an unknown number gives AUTO. */
        public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
            for (VO_OSMP_ASPECT_RATIO ratio : values()) {
                if (ratio.value == value)
                    return ratio;
            }
            return VO_OSMP_RATIO_AUTO;
        }
    }

    /** Whether the DRM key has expired. */
    public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
        VO_OSMP_DRM_KEY_EXPIRED_NO,
        VO_OSMP_DRM_KEY_EXPIRED_YES,
        VO_OSMP_DRM_KEY_EXPIRED_ERROR
    }

    /** The player's state. */
    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_INITIALIZING,
        VO_OSMP_STATUS_LOADING,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED,
        VO_OSMP_STATUS_STOPPED
    }
}
