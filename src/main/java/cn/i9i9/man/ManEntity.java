/*
 * One queued hit row; its fields map one-to-one onto the MAN_TABLE columns.
 */
package cn.i9i9.man;

/**
 * 待上报记录
 */
class ManEntity {

    public static final int STATUS_NOT_UPLOADED = 0;

    public long manId; // 毫秒级时间戳
    public String manData;
    public int manStatus;
    public String manPara;
    public long manTs;

}
