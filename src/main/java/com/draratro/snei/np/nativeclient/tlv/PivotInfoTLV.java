/*
 * Decodes a pivot entry from a TLV buffer. pack reads a fixed 49-byte id after the header and then
 * asks a TLVParser for two required string children, the name and then the type. toTlvString
 * prints the id and both children.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class PivotInfoTLV extends TLV {

    /**
     * createString reads exactly this many bytes, and the nested parser starts right after them.
     */
    public static final int PIVOT_ID_LENGTH = 49;

    private String PivotId = null;

    private StringTLV pivotName = null;

    private StringTLV pivotType = null;

    // ---------------------------------------------------------------------------------------------
    // getter

    public String getPivotId() {
        return PivotId;
    }

    public StringTLV getPivotName() {
        return pivotName;
    }

    public StringTLV getPivotType() {
        return pivotType;
    }

    // ---------------------------------------------------------------------------------------------
    // TLV

    public PivotInfoTLV() {
        this(Tag.PIVOT_INFO_TLV);
    }

    public PivotInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {

        int length = super.pack(data);
        // skip the TLV header
        int offset = HEADER_LENGTH;

        PivotId = createString(data, offset, PIVOT_ID_LENGTH);
        offset += PIVOT_ID_LENGTH;

        TLVParser p = new TLVParser(data, offset, protocolVersion);

        // Both children are fetched with getInstance, not getOptionalInstance, and in this order:
        // name, then type.
        pivotName = (StringTLV) p.getInstance(Tag.PIVOT_NAME_TLV);
        pivotType = (StringTLV) p.getInstance(Tag.PIVOT_TYPE_TLV);

        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {

        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        final String indent = super.getIndentStr(indentDepth);

        sb.append(indent).append("PivotId:        " + PivotId + "\n");
        
        // The pre-increments raise indentDepth before each call, so the name prints one level
        // deeper than the id and the type one level deeper again. The type line gets no leading
        // indent of its own.
        sb.append(indent).append("pivotName:        " + pivotName.toTlvString(++indentDepth) + "\n");
        sb.append("pivotType:        " + pivotType.toTlvString(++indentDepth) + "\n");
        
        return sb.toString();
    }

}
