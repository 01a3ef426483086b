/*
 * Encodes written bytes as base64 on the fly: write packs bytes into a 24-bit group, each third
 * byte makes commit emit four characters, optionally preceded by a CRLF, and close flushes a last
 * one- or two-byte group with '=' padding.
 */
package com.ixronia.common.base64;

import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends OutputStream {

    // +------------------------------------+
    // | Attributes
    // +------------------------------------+

    private OutputStream outputStream=null;
    private int buffer=0;
    private int bytecounter=0;
    private int linecounter=0;
    /**
     * Wrap width in output characters; 0 or less disables the CRLF.
     */
    private int linelength=0;

    // +------------------------------------+
    // | Methods
    // +------------------------------------+


    public Base64OutputStream(OutputStream outputStream, int wrapAt){
        this.outputStream=outputStream;
        this.linelength=wrapAt;
    }
    public Base64OutputStream(OutputStream outputStream){
        this(outputStream, 76);
    }


    @Override
    public void write(int chr) throws IOException{
        chr&=255;
        // Bytes fill bits 23-16, 15-8, then 7-0; the shift is 16-bytecounter*8 because minus binds
        // tighter than <<.
        buffer|=chr << 16-bytecounter*8;
        bytecounter++;

        if (bytecounter==3) this.commit();
    }
    
    @Override
    public void close() throws IOException{
        if (bytecounter!=0) this.commit();
        this.outputStream.close();
    }

    private void commit() throws IOException{

        // add a line-break if needed
        if (linelength>0 && linecounter==linelength){
            outputStream.write("\r\n".getBytes());
            linecounter=0;
        }

        // Each shift pair keeps one 6-bit slice; 'M','a' gives 0x4D6100, slices 19, 22 and 4, so
        // the output is "TWE=".
        char b1=Shared.chars.charAt(buffer<<8>>>26);
        char b2=Shared.chars.charAt(buffer<<14>>>26);
        char b3=(bytecounter<2)?Shared.pad:Shared.chars.charAt(buffer<<20>>>26);
        char b4=(bytecounter<3)?Shared.pad:Shared.chars.charAt(buffer<<26>>>26);

        this.outputStream.write(b1);
        this.outputStream.write(b2);
        this.outputStream.write(b3);
        this.outputStream.write(b4);

        linecounter+=4;
        bytecounter=0;
        buffer=0;
    }
   
}
