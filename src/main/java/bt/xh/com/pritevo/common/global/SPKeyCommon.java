/*
 * Holds extra preference key names, currently only the video task id.
 */
package bt.xh.com.pritevo.common.global;

/**
 * 除了常用的key，其他都这里
 */
public class SPKeyCommon {
    public static final String VIDEO_TASK_ID = "VIDEO_TASK_ID"; //视频的任务ID
}
