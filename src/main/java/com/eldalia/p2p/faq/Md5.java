package com.eldalia.p2p.faq;

public class Md5 {

	private long[] state = new long[4]; // state (ABCD)
    private long[] count = new long[2]; // number of bits, modulo 2^64 (lsb first)
    private byte[] buffer = new byte[64]; // input buffer
    private byte[] digestBytes = new byte[16]; //最后的结果
    public String hexDigest; //最后的结果（十六进制）

    public Md5() {
        reset();
    }

    /**计算字符串的 Md5 值
     * @param inputString 输入的字符串
     * @return 十六进制形式的 Md5 值
     */
    public String computeHex(String inputString) {
        reset();
        byte[] inputBytes = inputString.getBytes();
        update(inputBytes, inputBytes.length);
        finish();
        hexDigest = "";
        for (int i=0; i<16; i++) {
            hexDigest += byteToHex(digestBytes[i]);
        }

        return hexDigest;
    }

    //初始化
    private void reset() {
        count[0] = 0;
        count[1] = 0;
        state[0] = 0x67452301L;
        state[1] = 0xEFCDAB89L;
        state[2] = 0x98BADCFEL;
        state[3] = 0x10325476L;
    }


    /*
     * MD5的计算是以512位分组来进行的。它的输入是任意长度的报文，输出是128位的消息摘要。
     * 输入的报文先在末尾加一个1，后面接上若干个0，使消息的长度与448模512同余，
     * 接着在最后64位的地方加入消息最初的长度，这样消息的长度就是512的整数倍。
     *
     * 1. 四个32位的MD缓冲变量A、B、C、D由(01 23 45 67)、(89 AB CD EF)、(FE DC BA 98)、(76 54 32 10)初始化，
     *        缓冲变量是由低字节到高字节的顺序装入的。
     * 2. 将压缩函数作用于每一个512位的分组以及四个缓冲变量。
     * 3. 所有分组处理完成之后，四个缓冲变量的值就是输入消息的128位摘要输出。
     *
     * 分组运算是基于32位的，按照 2^32 的模运算进行。
     *
     * MD5中用到的常量 T[i] 是32bit的整数，1<=i<=64，如下：
     *
     *    primitive1(FF) constent          primitive2(GG) constent 
     *    i     T[i]                      i     T[i]
     *    1     0xd76aa478                17    0xf61e2562
     *    2     0xe8c7b756                18    0xc040b340
     *    3     0x242070db                19    0x265e5a51
     *    4     0xc1bdceee                20    0xe9b6c7aa
     *    5     0xf57c0faf                21    0xd62f105d
     *    6     0x4787c62a                22    0x02441453
     *    7     0xa8304613                23    0xd8a1e681
     *    8     0xfd469501                24    0xe7d3fbc8
     *    9     0x698098d8                25    0x21e1cde6
     *    10    0x8b44f7af                26    0xc33707d6
     *    11    0xffff5bb1                27    0xf4d50d87
     *    12    0x895cd7be                28    0x455a14ed
     *    13    0x6b901122                29    0xa9e3e905
     *    14    0xfd987193                30    0xfcefa3f8
     *    15    0xa679438e                31    0x676f02d9
     *    16    0x49b40821                32    0x8d2a4c8a
     *
     *    primitive1(HH) constent          primitive2(II) constent
     *    33    0xfffa3942                49    0xf4292244
     *    34    0x8771f681                50    0x432aff97
     *    35    0x6d9d6122                51    0xab9423a7
     *    36    0xfde5380c                52    0xfc93a039
     *    37    0xa4beea44                53    0x655b59c3
     *    38    0x4bdecfa9                54    0x8f0ccc92
     *    39    0xf6bb4b60                55    0xffeff47d
     *    40    0xbebfbc70                56    0x85845dd1
     *    41    0x289b7ec6                57    0x6fa87e4f
     *    42    0xeaa127fa                58    0xfe2ce6e0
     *    43    0xd4ef3085                59    0xa3014314
     *    44    0x04881d05                60    0x4e0811a1
     *    45    0xd9d4d039                61    0xf7537e82
     *    46    0xe6db99e5                62    0xbd3af235
     *    47    0x1fa27cf8                63    0x2ad7d2bb
     *    48    0xc4ac5665                64    0xeb86d391
     *
     * primitive函数 f g h i 如下：
     * F(X, Y, Z) = XY v not(X) Z
     *    G(X, Y, Z) = XZ v Y not(Z)
     *    H(X, Y, Z) = X xor Y xor Z    
     *    I(X, Y, Z) = Y xor (X v not(Z))
     *
     * 对应的实际操作（<<< 为循环左移）分别如下：
     *    FF(a, b, c, d, Mj, s, ti) 表示 a = b + ((a + F(b,c,d) + Mj + ti) <<< s)
     *    GG(a, b, c, d, Mj, s, ti) 表示 a = b + ((a + G(b,c,d) + Mj + ti) <<< s)
     *    HH(a, b, c, d, Mj, s, ti) 表示 a = b + ((a + H(b,c,d) + Mj + ti) <<< s)
     *    II(a, b, c, d, Mj, s, ti) 表示 a = b + ((a + I(b,c,d) + Mj + ti) <<< s)
     */

    // F, G, H and I are the four basic Md5 functions
    private long f(long x, long y, long z) {
        return (x & y) | ((~x) & z);
    }

    private long g(long x, long y, long z) {
        return (x & z) | (y & (~z));
    }

    private long h(long x, long y, long z) {
        return (x ^ y ^ z);
    }

    private long i(long x, long y, long z) {
        return (y ^ (x | (~z)));
    }

    // FF, GG, HH, and II transformations for Md5 computation
    private long ff(long a, long b, long c, long d, long x, long s, long ac) {
         a += f(b, c, d) + x + ac;
          return (((int)a >>> (int)(32-s)) | ((int)a << (int)s)) + b;
       }

    private long gg(long a, long b, long c, long d, long x, long s, long ac) {
        a += g(b, c, d) + x + ac;
          return (((int)a >>> (int)(32-s)) | ((int)a << (int)s)) + b;
       }

    private long hh(long a, long b, long c, long d, long x, long s, long ac) {
        a += h(b, c, d) + x + ac;
          return (((int)a >>> (int)(32-s)) | ((int)a << (int)s)) + b;
       }

    private long ii(long a, long b, long c, long d, long x, long s, long ac) {
        a += i(b, c, d) + x + ac;
          return (((int)a >>> (int)(32-s)) | ((int)a << (int)s)) + b;
       }

    /**更新 Md5 选择
     * @param input 输入字节组
     * @param length 更新的长度
     */
    private void update(byte[] input, int length) {
        int i, index, partLen;
        byte[] block = new byte[64];
        index = (int)(count[0] >>> 3) & 0x3F;
        // 更新位的数量
        if ((count[0] += (length << 3)) < (length << 3)) {
             count[1]++;
        }
        count[1] += (length >>> 29);
        partLen = 64 - index;
        // 解码到初始状态的缓存中
        if (length >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transform(buffer);
            for (i = partLen; i + 63 < length; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }
            index = 0;
        } else {
            i = 0;
        }
        // 剩下的未解码的字节
        copyBytes(buffer, input, index, i, length-i);
    }

    /**
     *  最后输出 16 字节的结果数据
     */
    private void finish() {
        byte[] bits = new byte[8];
        int index, padLen;
        // 保存bit数为8位的
        encodeLongs(bits, count, 8);
        // Pad out to 56 mod 64.
        index = (int)(count[0] >>> 3) & 0x3f;
        padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
        // Append length (before padding)
        update(bits, 8);
        // 最后输出 16 byte = 128 bit
        encodeLongs(digestBytes, state, 16);
    }

    /**
     * 此处对字符数组input中的下标从inPos开始，长度为length的连续位拷贝到另外一个字符数组output中下标从outPos开始的位置
     * @param output 拷贝后的字符数组
     * @param input 源字符数组
     * @param outPos 起始下标
     * @param inPos 待拷贝的源字符数组的起始下标
     * @param length 待拷贝长度
     */
    private void copyBytes(byte[] output, byte[] input, int outPos, int inPos, int length) {
        for (int p=0; p<length; p++) {
            output[outPos + p] = input[inPos + p];
        }
    }

    /** 关键子算法，用于处理单个512bit的变换
     * @param block 64字节的分组
     */
    private void transform(byte[] block) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
        decodeBytes(x, block, 64);

        a = ff(a, b, c, d, x[ 0], 7, 0xd76aa478L);

        d = ff(d, a, b, c, x[ 1], 12, 0xe8c7b756L); // 2
        c = ff(c, d, a, b, x[ 2], 17, 0x242070dbL); // 3
        b = ff(b, c, d, a, x[ 3], 22, 0xc1bdceeeL); // 4
        a = ff(a, b, c, d, x[ 4], 7, 0xf57c0fafL); // 5
        d = ff(d, a, b, c, x[ 5], 12, 0x4787c62aL); // 6
        c = ff(c, d, a, b, x[ 6], 17, 0xa8304613L); // 7
        b = ff(b, c, d, a, x[ 7], 22, 0xfd469501L); // 8
        a = ff(a, b, c, d, x[ 8], 7, 0x698098d8L); // 9
        d = ff(d, a, b, c, x[ 9], 12, 0x8b44f7afL); // 10
        c = ff(c, d, a, b, x[10], 17, 0xffff5bb1L); // 11
        b = ff(b, c, d, a, x[11], 22, 0x895cd7beL); // 12
        a = ff(a, b, c, d, x[12], 7, 0x6b901122L); // 13
        d = ff(d, a, b, c, x[13], 12, 0xfd987193L); // 14
        c = ff(c, d, a, b, x[14], 17, 0xa679438eL); // 15
        b = ff(b, c, d, a, x[15], 22, 0x49b40821L); // 16

        a = gg(a, b, c, d, x[ 1], 5, 0xf61e2562L); // 17
        d = gg(d, a, b, c, x[ 6], 9, 0xc040b340L); // 18
        c = gg(c, d, a, b, x[11], 14, 0x265e5a51L); // 19
        b = gg(b, c, d, a, x[ 0], 20, 0xe9b6c7aaL); // 20
        a = gg(a, b, c, d, x[ 5], 5, 0xd62f105dL); // 21
        d = gg(d, a, b, c, x[10], 9, 0x02441453L); // 22
        c = gg(c, d, a, b, x[15], 14, 0xd8a1e681L); // 23
        b = gg(b, c, d, a, x[ 4], 20, 0xe7d3fbc8L); // 24
        a = gg(a, b, c, d, x[ 9], 5, 0x21e1cde6L); // 25
        d = gg(d, a, b, c, x[14], 9, 0xc33707d6L); // 26
        c = gg(c, d, a, b, x[ 3], 14, 0xf4d50d87L); // 27
        b = gg(b, c, d, a, x[ 8], 20, 0x455a14edL); // 28
        a = gg(a, b, c, d, x[13], 5, 0xa9e3e905L); // 29
        d = gg(d, a, b, c, x[ 2], 9, 0xfcefa3f8L); // 30
        c = gg(c, d, a, b, x[ 7], 14, 0x676f02d9L); // 31
        b = gg(b, c, d, a, x[12], 20, 0x8d2a4c8aL); // 32

        a = hh(a, b, c, d, x[ 5], 4, 0xfffa3942L); // 33
        d = hh(d, a, b, c, x[ 8], 11, 0x8771f681L); // 34
        c = hh(c, d, a, b, x[11], 16, 0x6d9d6122L); // 35
        b = hh(b, c, d, a, x[14], 23, 0xfde5380cL); // 36
        a = hh(a, b, c, d, x[ 1], 4, 0xa4beea44L); // 37
        d = hh(d, a, b, c, x[ 4], 11, 0x4bdecfa9L); // 38
        c = hh(c, d, a, b, x[ 7], 16, 0xf6bb4b60L); // 39
        b = hh(b, c, d, a, x[10], 23, 0xbebfbc70L); // 40
        a = hh(a, b, c, d, x[13], 4, 0x289b7ec6L); // 41
        d = hh(d, a, b, c, x[ 0], 11, 0xeaa127faL); // 42
        c = hh(c, d, a, b, x[ 3], 16, 0xd4ef3085L); // 43
        b = hh(b, c, d, a, x[ 6], 23, 0x04881d05L); // 44
        a = hh(a, b, c, d, x[ 9], 4, 0xd9d4d039L); // 45
        d = hh(d, a, b, c, x[12], 11, 0xe6db99e5L); // 46
        c = hh(c, d, a, b, x[15], 16, 0x1fa27cf8L); // 47
        b = hh(b, c, d, a, x[ 2], 23, 0xc4ac5665L); // 48

        a = ii(a, b, c, d, x[ 0], 6, 0xf4292244L); // 49
        d = ii(d, a, b, c, x[ 7], 10, 0x432aff97L); // 50
        c = ii(c, d, a, b, x[14], 15, 0xab9423a7L); // 51
        b = ii(b, c, d, a, x[ 5], 21, 0xfc93a039L); // 52
        a = ii(a, b, c, d, x[12], 6, 0x655b59c3L); // 53
        d = ii(d, a, b, c, x[ 3], 10, 0x8f0ccc92L); // 54
        c = ii(c, d, a, b, x[10], 15, 0xffeff47dL); // 55
        b = ii(b, c, d, a, x[ 1], 21, 0x85845dd1L); // 56
        a = ii(a, b, c, d, x[ 8], 6, 0x6fa87e4fL); // 57
        d = ii(d, a, b, c, x[15], 10, 0xfe2ce6e0L); // 58
        c = ii(c, d, a, b, x[ 6], 15, 0xa3014314L); // 59
        b = ii(b, c, d, a, x[13], 21, 0x4e0811a1L); // 60
        a = ii(a, b, c, d, x[ 4], 6, 0xf7537e82L); // 61
        d = ii(d, a, b, c, x[11], 10, 0xbd3af235L); // 62
        c = ii(c, d, a, b, x[ 2], 15, 0x2ad7d2bbL); // 63
        b = ii(b, c, d, a, x[ 9], 21, 0xeb86d391L); // 64

        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**输出的时候，将 32位的数，分为4个8位的输出（低字节在前）
     */
    private void encodeLongs(byte[] output, long[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 0xffL);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
        }
    }

    /**将每4个字节（低字节在前）合成一个32位的数
     */
    private void decodeBytes(long[] output, byte[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
           output[i] = toUnsignedLong(input[j]) |
              (toUnsignedLong(input[j+1]) << 8) |
              (toUnsignedLong(input[j+2]) << 16) |
              (toUnsignedLong(input[j+3]) << 24);
        }
    }

    /** 将字节转换为无符号的 long 值
     * @param b 字节
     * @return 0~255 之间的值
     */
    public static long toUnsignedLong(byte b) {
        return (b < 0)? b & 0xff : b;
    }

    /**
     * 将一个字节转换成两位十六进制字符串。
     * @param b 字节
     * @return 十六进制
     */
    public static String byteToHex(byte b) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};
        char[] arr = new char[2];
        arr[0] = hexDigits[(b>>>4) & 0x0F];
        arr[1] = hexDigits[b & 0x0F]; //得到左4位和右4位的值
        return new String(arr);
    }

    // 填充用的字节数组，
    // 第一个字节为 0x80，
    // 其余全部为 0.
    static final byte[] PADDING = {
      (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**计算字符串的 MD5 值
     * @param message 原始的字符串
     * @return 十六进制 MD5 字符串（小写）
     */
    public static String md5(String message) {
        return (new Md5()).computeHex(message).toLowerCase();
    }
}
