/*
 * Holds the CCB_DC bank-business settings that EBConfigBuilder fills per bank login id. The
 * annotations bind each field to a config key (CUST_ID, USER_ID, PASSWORD,
 * history_interface_choose) and mark every key as required. The fetch handler reads
 * history_interface_choose to decide whether receipts are listed from transaction details or from
 * the bank's paged list.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 中国建设银行CCB_DC外联服务银行接口配置
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CCB_DC")
public class CCBDCCommConfig {

    @EBConfigMark(name = "CUST_ID", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String receipFitchList_clientId;
    @EBConfigMark(name = "USER_ID", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "", required = true)
    public String receipFitchList_userId;
    /**
     * Typed as PASSWORD rather than TEXT, unlike the other three keys.
     */
    @EBConfigMark(name = "PASSWORD", configName = "", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "", required = true)
    public String receipFitchList_psd;
    /**
     * Defaults to "NWHD01"; BankReceiptFetchListImpl switches to its detail-based path only for
     * the exact value "NWHD03", so the default and any other value use the paged list path.
     */
    @EBConfigMark(name = "history_interface_choose", configName = "", dataType = ConfigDataType.TEXT, defaultValue = "NWHD01", desc = "", required = true)
    public String history_interface_choose;

    public String getReceipFitchList_clientId() {
        return receipFitchList_clientId;
    }

    public void setReceipFitchList_clientId(String receipFitchList_clientId) {
        this.receipFitchList_clientId = receipFitchList_clientId;
    }

    public String getReceipFitchList_userId() {
        return receipFitchList_userId;
    }

    public void setReceipFitchList_userId(String receipFitchList_userId) {
        this.receipFitchList_userId = receipFitchList_userId;
    }

    public String getReceipFitchList_psd() {
        return receipFitchList_psd;
    }

    public void setReceipFitchList_psd(String receipFitchList_psd) {
        this.receipFitchList_psd = receipFitchList_psd;
    }

    public String getHistory_interface_choose() {
        return history_interface_choose;
    }

    public void setHistory_interface_choose(String history_interface_choose) {
        this.history_interface_choose = history_interface_choose;
    }
}
