/*
 * Decodes an order line item from a TLV buffer and prints it. pack reads a 57-byte SKU id, two
 * 64-bit ids, and three signed 32-bit amounts, then version-gated product type and fulfillment
 * status fields. A TLVParser reads the nested children after that: a required SKU description, and
 * from version 3 optional video or comic sub-info plus required product name, SKU name and
 * service-provider name. toTlvString prints these fields under the same version checks.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class OrderItemTLV extends TLV{

    private static final int SKU_ID_LENGTH = 57;

    private String skuID = null;

    private long orderId = 0;

    private long orderItemId = 0;

    private long total = 0;

    private long subtotal = 0;

    private long tax = 0;

    private long productType = 0;

    private long fulfillmentStatus = 0;

    private StringTLV skuDescription = null;

    private StringTLV serviceProvider = null;
    
    private OrderItemVideoSubInfoTLV orderItemVideoSubInfo = null;
    
    private OrderItemComicSubInfoTLV orderItemComicSubInfo = null;

    private StringTLV productName = null;

    private StringTLV skuName = null;

    // ---------------------------------------------------------------------------------------------
    // getter

    public String getSkuID() {
        return skuID;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public long getTotal() {
        return total;
    }

    public long getSubtotal() {
        return subtotal;
    }

    public long getTax() {
        return tax;
    }

    public long getProductType() {
        return productType;
    }
    
    public long getFulfillmentStatus() {
        return fulfillmentStatus;
    }

    public StringTLV getSkuDescription() {
        return skuDescription;
    }

    public StringTLV getServiceProvider() {
        return serviceProvider;
    }

    public OrderItemVideoSubInfoTLV getOrderItemVideoSubInfo() {
        return orderItemVideoSubInfo;
    }

    public OrderItemComicSubInfoTLV getOrderItemComicSubInfo() {
        return orderItemComicSubInfo;
    }

    public StringTLV getProductName() {
        return productName;
    }

    public StringTLV getSkuName() {
        return skuName;
    }


    // ---------------------------------------------------------------------------------------------
    // TLV

    public OrderItemTLV(){
        super(Tag.ORDER_ITEM_TLV);
    }

    public OrderItemTLV(Tag tag){
        super(tag);
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {

        int length = super.pack(data);
        // skip the TLV header
        int offset = HEADER_LENGTH;
        skuID = createString(data, offset, SKU_ID_LENGTH);
        offset += SKU_ID_LENGTH;

        // orderId and orderItemId are 64-bit values, so each moves the offset by 8.
        orderId = BinaryUtil.getLong64(data, offset);
        offset += 8;
        orderItemId = BinaryUtil.getLong64(data, offset);
        offset += 8;
        // total, subtotal and tax are read as signed 32-bit values, so they may come out negative,
        // unlike the unsigned fields below.
        total = BinaryUtil.getSignedInt32(data, offset);
        offset += 4;
        subtotal = BinaryUtil.getSignedInt32(data, offset);
        offset += 4;
        tax = BinaryUtil.getSignedInt32(data, offset);
        offset += 4;

        // productType exists only from version 3. Below that it stays 0 and the nested parser
        // starts 4 bytes earlier.
        if (super.isSupportedVersion(3)) {
            productType = BinaryUtil.getUInt32(data, offset);
            offset += 4;
        }
        // fulfillmentStatus is checked on its own version 15 gate. With both gates true, the
        // nested parser starts at HEADER_LENGTH + 57 + 8 + 8 + 4 + 4 + 4 + 4 + 4 = HEADER_LENGTH +
        // 93.
        if (super.isSupportedVersion(15)) {
            fulfillmentStatus = BinaryUtil.getUInt32(data, offset);
            offset += 4;
        }
        
        TLVParser p = new TLVParser(data, offset, protocolVersion);

        // The SKU description is required at every version and is asked for first.
        skuDescription = (StringTLV)p.getInstance(Tag.SKU_DESCRIPTION_TLV);
        if (super.isSupportedVersion(3)) {
            // The two sub-info children are optional and asked for before the three required
            // names. The service-provider name is read last, even though toTlvString prints it
            // second.
            orderItemVideoSubInfo = (OrderItemVideoSubInfoTLV) p.getOptionalInstance(Tag.ORDER_ITEM_VIDEO_SUB_INFO_TLV);
            orderItemComicSubInfo = (OrderItemComicSubInfoTLV) p.getOptionalInstance(Tag.ORDER_ITEM_COMIC_SUB_INFO_TLV);
            productName = (StringTLV)p.getInstance(Tag.PRODUCT_NAME_TLV);
            skuName = (StringTLV)p.getInstance(Tag.SKU_NAME_TLV);
            serviceProvider = (StringTLV)p.getInstance(Tag.SP_NAME_TLV);
        }
        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {

        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        final String indent = super.getIndentStr(indentDepth);
        indentDepth++;
        sb.append(indent).append("skuId:           " +skuID+"\n");
        sb.append(indent).append("orderId:         " +orderId+"\n");
        sb.append(indent).append("orderItemId:     " +orderItemId+"\n");
        sb.append(indent).append("total:           " +total+"\n");
        sb.append(indent).append("subtotal:        " +subtotal+"\n");
        sb.append(indent).append("tax:             " +tax+"\n");
        // productType is printed at every version. Below version 3 it shows its default of 0.
        sb.append(indent).append("productType:             " +productType+"\n");
        if (super.isSupportedVersion(15)) {
            sb.append(indent).append("fulfillmentStatus:\t\t\t\t" +fulfillmentStatus+"\n");
        }
        sb.append(indent).append("skuDescription:  " +skuDescription.toTlvString(indentDepth)+"\n");
        if (super.isSupportedVersion(3)) {
            sb.append(indent).append("serviceProvider: " +serviceProvider.toTlvString(indentDepth)+"\n");
        }
        if (super.isSupportedVersion(3)) {
            if(orderItemVideoSubInfo != null)
            {
                // indentDepth grows for each sub-info present, so when both exist the comic one is
                // printed one level deeper than the video one. productName and skuName then use
                // the raised depth.
                indentDepth++;
                sb.append(indent).append("orderItemSubInfo:    " +orderItemVideoSubInfo.toTlvString(indentDepth)+"\n");

            }
            if(orderItemComicSubInfo != null)
            {
                indentDepth++;
                sb.append(indent).append("orderItemSubInfo:    " +orderItemComicSubInfo.toTlvString(indentDepth)+"\n");
            }
            sb.append(indent).append("productName:  " +productName.toTlvString(indentDepth)+"\n");
            sb.append(indent).append("skuName:  " +skuName.toTlvString(indentDepth)+"\n");
            
        }
        return sb.toString();

    }

}
