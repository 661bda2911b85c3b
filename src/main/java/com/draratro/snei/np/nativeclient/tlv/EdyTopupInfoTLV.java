package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Edy Topup Info TLV
 * 
 * <pre>
 * struct
 * { 
 *     Type         type;
 *     int          length; //unsigned,32bit 
 *     uint32_t     total_amount; 
 *     uint32_t     wallet_balance_after_topup; 
 *     uint8_t      ReceiptId[17];
 *     TLV[STRING_TLV] EdyPayment_URL; 
 * }
 * </pre>
 * 
 */

public class EdyTopupInfoTLV extends TLV {

	/**
	 * total amount length
	 */
	public static final int TOTAL_AMOUNT_LENGTH = 4;

	/**
	 * wallet balance after topup length
	 */
	public static final int WALLET_BALANCE_AFTER_TOPUP_LENGTH = 4;

	/**
	 * receipt id length
	 */
	public static final int RECEIPT_ID_LENGTH = 17;

	/**
	 * 現在ロードしようとしている額.
	 */
	private long totalAmount = 0;

	/**
	 * ロード後の残高.
	 */
	private long walletBalanceAfterTopup = 0;

	/**
	 * 領収書のID.
	 */
	private String receiptId = null;

	/**
	 * Paymentを行うWebサイトへのURL.
	 */
	private StringTLV paymentUrl = null;

	/**
	 * Constructor.
	 */
	public EdyTopupInfoTLV() {
		super(Tag.EDY_TOPUP_INFO_TLV);
	}

	/**
	 * Constructor.
	 * 
	 * @param tag
	 *            type of the tag.
	 */
	public EdyTopupInfoTLV(Tag tag) {
		super(tag);
	}

	/**
	 * ロードしようとしている額を取得する.
	 * 
	 * @return totalAmount Edyトップアップ情報のTotalAmount(long値)
	 */
	public long getTotalAmount() {
		return totalAmount;
	}

	/**
	 * ロード後の残高を取得する.
	 * 
	 * @return walletBalanceAfterTopup Edyトップアップ情報のWalletBalanceAfterTopup(long値)
	 */
	public long getWalletBalanceAfterTopup() {
		return walletBalanceAfterTopup;
	}

	/**
	 * 領収書のIDを取得する.
	 * 
	 * @return receiptId Edyトップアップ情報のReceiptId(String)
	 */
	public String getReceiptId() {
		return receiptId;
	}

	/**
	 * 支払いを行うWebサイトへのURLを取得する.
	 * 
	 * @return paymentUrl Edyトップアップ情報のPaymentUrl(StringTLV)
	 */
	public StringTLV getPaymentUrl() {
		return paymentUrl;
	}

	/**
	 * Parse bytes array.
	 * 
	 * @param data
	 *            byte[] data.
	 * @return length of the TLV.
	 * @throws NativeClientException
	 */
	@Override
	public int pack(byte[] data) throws NativeClientException {
		// Fields follow at byte 4: totalAmount at 4..7, walletBalanceAfterTopup at 8..11 and
		// receiptId at 12..28. The payment URL TLV therefore starts at 29.
		int length = super.pack(data);
		// skip the header
		int offset = HEADER_LENGTH;

		// The unsigned 32-bit amount is held in a long, whose range covers every value the field
		// can take.
		this.totalAmount = BinaryUtil.getUInt32(data, offset);
		offset += TOTAL_AMOUNT_LENGTH;

		this.walletBalanceAfterTopup = BinaryUtil.getUInt32(data, offset);
		offset += WALLET_BALANCE_AFTER_TOPUP_LENGTH;

		// ReceiptId is a fixed 17-byte field. Offset advances by all 17 bytes regardless of the
		// text read.
		this.receiptId = super.createString(data, offset, RECEIPT_ID_LENGTH);
		offset += RECEIPT_ID_LENGTH;

		TLVParser parser = new TLVParser(data, offset, protocolVersion);
		// The payment URL TLV is required, so getInstance is used here rather than
		// getOptionalInstance.
		this.paymentUrl = (StringTLV) parser.getInstance(Tag.PAYMENT_URL_TLV);
		return length;
	}

	/**
	 * Convert EdyTopupInfo to String.
	 * 
	 * @param indent
	 *            indent value.
	 * @return string infomation.
	 */
	@Override
	public String toTlvString(int indent) {
		StringBuilder sb = super.toTlvHeaderString(indent);
		String i = this.getIndentStr(indent);

		sb.append(i);
		sb.append("TotalAmount:" + this.totalAmount + "\n");
		sb.append(i);
		sb.append("WalletBalanceAfterTopup:       "
				+ this.walletBalanceAfterTopup + "\n");
		sb.append(i);
		sb.append("ReceiptId:" + this.receiptId + "\n");
		sb.append(i);
		// paymentUrl is nested and is printed one indent level deeper than the flat fields.
		sb.append("PaymentUrl:          "
				+ this.paymentUrl.toTlvString(indent + 1) + "\n");
		return sb.toString();
	}
}
