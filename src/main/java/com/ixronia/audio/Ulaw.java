/*
 * Converts 16-bit signed linear PCM samples to 8-bit mu-law bytes and back, one sample at a time.
 * The three public buffer methods loop over a frame count and call the private per-sample
 * converters. One of them first rebuilds each sample from a low-byte-first byte pair. All state is
 * static: two lookup tables plus the bias, clip and zero-trap settings shared by both directions.
 */
package com.ixronia.audio;

public class Ulaw {

    /**
     * Base linear value for each decoded exponent e, equal to (BIAS << e) - BIAS; for example e =
     * 2 gives 528 - 132 = 396.
     */
    private static short[] exp_lutUtoL =
    {
         0,
         132,
         396,
         924,
         1980,
         4092,
         8316,
         16764 
    };

    private static boolean ZEROTRAP = true;
    private static int BIAS = 0x84;
    /**
     * 32635 + BIAS is 32767, so the biased sample never overflows a short.
     */
    private static int CLIP = 32635;

    public static void linearBuffer2ulawBuffer( short lin[], int srcOffset, byte ulaw[], int destOffset, int frames ) {
        for( int i = 0; i < frames; i++ )
            ulaw[i + destOffset] = linear2ulaw( lin[i + srcOffset] );
    }

    /**
     * The output is written from lin[0] onward, with no destination offset, so lin must hold at
     * least frames entries.
     */
    public static void ulawBuffer2LinearBuffer( byte ulaw[], int srcOffset, short lin[], int frames ) {
        for( int i = 0; i < frames; i++ )
            lin[i] = ulaw2linear( ulaw[i + srcOffset] );
    }

    /**
     * Each sample is read as two bytes, low byte first, so 2 * frames input bytes are consumed from
     * lin[srcOffset].
     */
    public static void linearByteBuffer2ulawByteBuffer( byte lin[], int srcOffset, byte ulaw[], int destOffset, int frames ) {
        short value;
        int j = srcOffset;
        for( int i = 0; i < frames; i++ ) {
          value = lin[j];
          value &= 0xff;  // get rid of unwanted sign expansion in 32 bits
          j++;
          short temp = lin[j];
          j++;
          temp &= 0xff;
          temp <<= 8;    // now value must be a 16 bit number
          value |= temp;

          ulaw[i + destOffset] = linear2ulaw( value );
        }
    }

    private static short ulaw2linear( byte ulawbyte ) {
        // Stored mu-law bytes are bit-inverted, so the byte is complemented before its sign, 3-bit
        // exponent and 4-bit mantissa are extracted.
        byte b = (byte)~ulawbyte;
        short sign = (short)(b & 0x80);
        short exponent = (short)((b >> 4) & 0x07 );
        short mantissa = (short)(b & 0x0F);
        // Example: byte 0xCE complements to 0x31, giving exponent 3 and mantissa 1, so the sample
        // is 924 + (1 << 6) = 988.
        short sample = (short)(exp_lutUtoL[exponent] + (mantissa << exponent+3));
        if( sign != 0 ) 
            sample = (short)-sample;

        return sample;
    }

    private static byte linear2ulaw( short sample ) {
        // Moves bit 15 of the sample into bit 7, the sign position of the mu-law byte.
        short sign = (short)((sample >> 8) & 0x80 );

        if( sign != 0 ) 
            sample = (short)-sample;

        // -32768 stays negative after negation, so clip it as well
        if( sample > CLIP || sample < 0 ) 
            sample = (short)CLIP;

        sample = (short)(sample + BIAS);

        // Looks up the exponent from the biased magnitude divided by 128. Example: 1000 + 132 =
        // 1132, 1132 >> 7 = 8, and entry 8 is 3; the mantissa is then (1132 >> 6) & 0x0F = 1, and
        // the byte is ~0x31 = 0xCE.
        short exponent = exp_lutLtoU[(sample >> 7) & 0xFF];

        short mantissa = (short)((sample >> (exponent + 3) & 0x0F));
        byte ulawbyte = (byte)~(sign | (exponent << 4) | mantissa);

        // An all-zero output byte is replaced by 0x02.
        if( ZEROTRAP )
            if( ulawbyte == 0 )
                ulawbyte = 0x02;

        return ulawbyte;
    }

    /**
     * Entry i holds floor(log2(i)) for i >= 1 and 0 for i = 0. This gives the position of the
     * highest set bit of the biased magnitude above bit 7.
     */
    private static short[] exp_lutLtoU =
    {

        0,0,1,1,2,2,2,2,3,3,3,3,3,3,3,3,
        4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,
        5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
        5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
        6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
        6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
        6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
        6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
        7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7
    };

}
