package com.brilabex.types.constants;

/**
 * Defines enum for quality status that allows mapping the code to the enum item
 */
public enum QualityStatus {
    UNKNOWN((byte)-1),
    GOOD((byte)0),
    BAD((byte)10),
    OUT_OF_RANGE((byte)20),
    UNVERIFIED_SOURCE((byte)30);

    private byte _code;

    QualityStatus(byte code) {
        this._code = code;
    }

    /**
     * @return byte containing enum code
     */
    public byte code() {
        return this._code;
    }

    /**
     * Maps byte code to enum item, null if not found
     */
    public static QualityStatus fromCode(byte code) {
        // Linear scan in declaration order, so codes must stay unique or the first match wins. An
        // unlisted code such as 5 returns null, not UNKNOWN, whose code is -1.
        for (QualityStatus qualityStatus : values()) {
            if (qualityStatus.code() == code) {
                return qualityStatus;
            }
        }
        return null;
    }
}
