package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

/**
 * @desc 解析已存储的回单文件名，判断其命名规则
 */
public class CCBDCFileParser {

	private String fileName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The number of "_"-separated parts of the name: 5 for the list path's
	 * accNo_date_LOG_NO_TX_AMT_INNER_NO.pdf, 6 for the NWHD03 path's
	 * accNo_date_trxNo_amount_cdFlag_oppAccNo.pdf (with or without its "-0001" suffix), 4 for the
	 * older naming.
	 */
	public int getFileSplitLength() {
		// Throws NullPointerException until setFileName has been given a name.
		return fileName.split("_").length;
	}

}
