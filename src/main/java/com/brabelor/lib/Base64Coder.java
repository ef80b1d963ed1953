package com.brabelor.lib;

/**
 * 64진법(base64) 인코더
 */
public class Base64Coder {
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * 문자 배열
     * A~Z, a~z, 0~9의 62개 문자와 +,/를 합쳐서 64개 문자 세트
     * alphabet[] 0~25(A~Z), 26~51(a~z), 52~61(0~9), 62(+), 63(/)
     */
    private static final char[] alphabet;

    /*
      아스키 코드 값을 0~63 값으로 대응시키는 테이블 (해당 없는 문자는 -1)
     */

    private static final byte[] decodeTable;

    static {
        int i, j=0;

        // Populate the alphabet and decodeTable from the ranges of base-64 characters.
        alphabet = new char[64];
        // j is never reset, so the three loops fill consecutive slots 0-25, 26-51 and 52-61.
        for (i='A'; i<='Z'; i=(char) ++i, ++j) alphabet[j] = (char) i;
        for (i='a'; i<='z'; i=(char) ++i, ++j) alphabet[j] = (char) i;
        for (i='0'; i<='9'; i=(char) ++i, ++j) alphabet[j] = (char) i;
        alphabet[j++] = '+';
        alphabet[j++] = '/';

        decodeTable = new byte[128];
        for (i=0; i<decodeTable.length; i++) decodeTable[i] = -1;   //-1 or 255
        for (i=0; i<64; i++) decodeTable[alphabet[i]] = (byte) i;
    }

    /**
     * in must not be null, since its length is read.
     */
    public static char[] encode (byte[] in) {
        return encode(in, 0, in.length);
    }

    /**
     * 인코딩된 문자 배열을 리턴.
     * 3바이트씩 6비트 4개로 나누어 인코딩하고, 모자란 자리는 '='로 채운다.
     */
    public static char[] encode (byte[] in, int iOff, int iLen) {
        // For 5 bytes: data length (20+2)/3 = 7, array (7/3)*4 = 8, so the last char is '='.
        int oDataLen = ((iLen * 4) + 2) / 3;    //패딩을 제외한 출력 길이
        char[] out = new char[((iLen + 2) / 3) * 4];
        int iEnd = 0,i =0, outPos = 0;

        for (i=iOff, iEnd=iOff + iLen; i<iEnd; ) {
            int i0 = in[i++] & 0xff;                                    //java에서는 byte signed
            // Bytes past the end read as 0. The positions they produce at or beyond oDataLen
            // become '='.
            int i1 = (i < iEnd) ? in[i++] & 0xff : 0;
            int i2 = (i < iEnd) ? in[i++] & 0xff : 0;

            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) <<2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[outPos++] = alphabet[o0];
            out[outPos++] = alphabet[o1];
            out[outPos] = (outPos < oDataLen) ? alphabet[o2] : '=';
            outPos++;
            out[outPos] = (outPos < oDataLen) ? alphabet[o3] : '=';
            outPos++;
        }

        return out;
    }
}
