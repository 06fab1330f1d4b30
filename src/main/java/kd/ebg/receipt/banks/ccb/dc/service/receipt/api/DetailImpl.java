/*
 * Pages through the 6WY101 transaction to collect the transaction details of one account for one
 * day. The page position and the last-page flag are kept in the base class. pack reads the current
 * page tag to build the request, and parse reads the details, then uses DetailPage to advance the
 * tag and set the last-page flag. queryReceiptList resets both before calling doBiz repeatedly
 * until the flag is set.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.ccb.dc.service.receipt.util.DetailPacker;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.util.DetailPage;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.util.DetailParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.model.DetailInfo;

public class DetailImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String pack(BankReceiptRequest request) {
        DetailPacker detailPacker = new DetailPacker();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The page tag comes from shared state set by queryReceiptList or by the previous parse,
        // so it must be set before the first pack.
        String pageTag = this.getCurrentPage();


        return detailPacker.packNormalDetail(accNo, transDateStr, pageTag);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        DetailParser parser = new DetailParser();
        List<DetailInfo> detailInfos = parser.parseDetail(responseStr);

        // 下面计算当前页码，计算是否是最后一页
        String pageTag = this.getCurrentPage();
        DetailPage detailPage = new DetailPage();
        // The next tag is computed from the response and the tag used for this request, and the
        // last-page check is made against that new tag.
        pageTag = detailPage.getNextPageTag(responseStr, pageTag);
        setLastPage(detailPage.isLastPage(responseStr, pageTag));
        // 当前页码设置
        this.setCurrentPage(pageTag);

        return BankReceiptResponseEB.success(detailInfos);
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "6WY101";
    }

    @Override
    public String getBizDesc() {
        return null;
    }


    public List<DetailInfo> queryReceiptList(String accNo, LocalDate transDate) {

        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo)
                .transDate(transDate)
                .build();
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        boolean lastPage = false;

        // Both the last-page flag and the page tag are reset first, so each call starts at the
        // first page even after an earlier run.
        setLastPage(false);
        DetailPage detailPage = new DetailPage();
        String pageTag = detailPage.getFirstPageTag();
        setCurrentPage(pageTag);
        // The loop ends only when isLastPage() reports true, and in this class only parse sets
        // that flag; a page whose data is null adds nothing.
        while (!lastPage) {
            BankReceiptResponseEB response = doBiz(request);
            List<DetailInfo> receiveItems = (List<DetailInfo>) response.getData();
            if (Objects.nonNull(response) && Objects.nonNull(receiveItems)) {
                detailInfos.addAll(receiveItems);
            }
            lastPage = isLastPage();
        }
        return detailInfos;
    }
}
