/*
 * Decodes a name record from a TLV buffer and prints it. pack reads a 4-byte gender value and two
 * fixed 33-byte ASCII names. It then asks a TLVParser for optional first-name and last-name
 * children. Setters let callers fill the same fields without parsing, and toTlvString prints
 * whatever is currently set.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class NameInfoTLV extends TLV {

    /**
     * Both ASCII names take exactly this many bytes, so the nested children start 4 + 33 + 33 = 70
     * bytes after the header.
     */
    public static final int ASCII_NAME_LENGTH = 33;

    private long gender = 0;

    private String firstNameASCII = null;

    private String lastNameASCII = null;
    
    private StringTLV firstNameTLV = null;

    private StringTLV lastNameTLV = null;

    // ---------------------------------------------------------------------------------------------
    // getter

    public long getGender() {
        return gender;
    }

    public String getFirstNameASCII() {
        return firstNameASCII;
    }
    
    public String getLastNameASCII() {
        return lastNameASCII;
    }
    
    public StringTLV getFirstNameTLV() {
        return firstNameTLV;
    }
    
    public StringTLV getLastNameTLV() {
        return lastNameTLV;
    }

    // ---------------------------------------------------------------------------------------------
    // setter

    public void setGender(long gender) {
        this.gender = gender;
    }
    
    public void setFirstNameASCII(String firstNameASCII) {
        this.firstNameASCII = firstNameASCII;
    }
    
    public void setLastNameASCII(String lastNameASCII) {
        this.lastNameASCII = lastNameASCII;
    }

    public void setFirstNameTLV(StringTLV firstNameTLV) {
        this.firstNameTLV = firstNameTLV;
    }
    
    public void setLastNameTLV(StringTLV lastNameTLV) {
        this.lastNameTLV = lastNameTLV;
    }
    
    
    // ---------------------------------------------------------------------------------------------
    // TLV

    public NameInfoTLV() {
        super(Tag.NAME_INFO_TLV);
    }

    public NameInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {
        
        // super.pack's length is returned unchanged, and the fields are read by hand after the
        // header.
        int length = super.pack(data);
        // skip the TLV header
        int offset = HEADER_LENGTH;

        // Read as an unsigned 32-bit value held in a long, so it cannot come out negative.
        gender = BinaryUtil.getUInt32(data, offset);
        offset += 4;
        firstNameASCII = createString(data, offset, ASCII_NAME_LENGTH);
        offset += ASCII_NAME_LENGTH;
        lastNameASCII = createString(data, offset, ASCII_NAME_LENGTH);
        offset += ASCII_NAME_LENGTH;
        
        // Both children are optional. A field is left null when getOptionalInstance finds no
        // match, and toTlvString then skips its line.
        TLVParser p = new TLVParser(data, offset, protocolVersion);
        firstNameTLV = (StringTLV) p.getOptionalInstance(Tag.FIRST_NAME_TLV);
        lastNameTLV = (StringTLV) p.getOptionalInstance(Tag.LAST_NAME_TLV);
        
        return length;
        
    }    

    @Override
    public String toTlvString(int indentDepth) {
        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        final String indent = super.getIndentStr(indentDepth);
        indentDepth++;
        sb.append(indent).append("gender:          " + gender + "\n");
        sb.append(indent).append("firstNameAscii:  " + firstNameASCII + "\n");
        sb.append(indent).append("lastNameAscii:  " + lastNameASCII + "\n");
        // Each child string is printed after one indent, at one level deeper than the plain
        // fields.
        sb.append(indent);
        if(firstNameTLV != null)
        {
            sb.append("firstName:  " + firstNameTLV.toTlvString(indentDepth) + "\n");
            sb.append(indent);
        }
        if(lastNameTLV != null)
        {
            sb.append("lastName:  " + lastNameTLV.toTlvString(indentDepth) + "\n");
        }
        return sb.toString();
    }

}
