/*
 * Builds the list of receipt files to download for one account and transaction date, reusing
 * stored entries that were already uploaded and matched. doBiz reads the task's stored details and
 * the bank config, then takes one of two paths. When history_interface_choose is "NWHD03",
 * chooseNWHD03 names a file for each transaction detail and queries one receipt per detail.
 * Otherwise doBiz pages through the bank's list query and resolves a file link for each entry by
 * INNER_NO. On both paths, stored details whose names do not fit the chosen path's naming are
 * deleted first, a failed query for a single entry is logged and skipped, and an empty result
 * throws ReceiptException.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptListQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptNameQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptOneQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptPageNumQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.DetailImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.util.CCBDCFileParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * Shared by all instances; the messages carry tenant, account and login id for tracing a task.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    //回单文件数据服务
    public DownloadListDetailService downloadListDetailService;

    /**
     * Looks up the DownloadListDetailService bean; doBiz calls this first because selectByRefId
     * needs the field set.
     */
    public void init(BankReceiptHandleRequest request){
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * 与数据库回单任务状态匹配
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts a task only when its status id equals PROCESSING; a null request or a null
        // status is rejected rather than failing.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.PROCESSING.getId()) { // 任务状态为处理中,下载列表
            return false;
        }
        return true;
    }

    /**
     * Returns success with the collected details, or throws ReceiptException when the list is
     * empty or a list-path query fails outright.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        String customId = EBContext.getContext().getCustomID();
        logger.info("中国建设银行外联版-获取回单文件列表-租户号-{}-调度账号:{} bankLoginId:{}", customId, accNo, bankLoginId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        //查询已下载回单
        Map<String, DownloadListDetail> existFileName = Maps.newHashMapWithExpectedSize(1);
        // Only details with both upload success and match success go into existFileName, keyed by
        // file name, so those receipts are reused instead of queried again.
        List<DownloadListDetail> listDetails = downloadListDetailService.selectByRefId(request.getTaskId());
        for (DownloadListDetail downloadListDetail : listDetails) {
            if(downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()
                    && downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()){
                existFileName.put(downloadListDetail.getFileName(), downloadListDetail);
            }
        }

        // Config is resolved per bankLoginId; only the exact string "NWHD03" selects the
        // detail-based path, and every other value, including null, falls through to the paged
        // list path.
        CCBDCCommConfig config = (CCBDCCommConfig) EBConfigBuilder.getInstance().buildConfig(CCBDCCommConfig.class, bankLoginId);
        if(Objects.equals(config.getHistory_interface_choose(), "NWHD03")){
            //检查下载文件名是否是NWHD03接口返回规则
            if(listDetails.size() > 0){
                // Only the first stored detail is checked; if its name splits into fewer than 6
                // parts, every stored detail of the task is deleted and the reuse map is emptied,
                // so all receipts are fetched again under the NWHD03 naming.
                DownloadListDetail downloadListDetail = listDetails.get(0);
                //判断是否按NWHD02接口下载
                CCBDCFileParser ccbdcFileParser = new CCBDCFileParser();
                ccbdcFileParser.setFileName(downloadListDetail.getFileName());
                int length =  ccbdcFileParser.getFileSplitLength();
                if(length < 6){
                    //删除不合规格文件
                    List<Long> ids = listDetails.stream().map(item -> {return item.getId();}).collect(Collectors.toList());
                    downloadListDetailService.deleteAll(ids);
                    existFileName = Maps.newHashMapWithExpectedSize(1);
                }
            }

            // As on the list path, the task fails when nothing was collected, even if every detail
            // had a failed query.
            result = chooseNWHD03(request,existFileName);
            if (result.size() == 0) {
                throw new ReceiptException(ResManager.loadKDString("中国建设银行外联版-本次任务获取的回单文件列表为空","BankReceiptFetchListImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0]));
            }
            return BankReceiptHandleResponseEB.success(result);
        }

        //检查下载文件名是否是NWHD02接口返回规则
        if(listDetails.size() > 0){
            DownloadListDetail downloadListDetail = listDetails.get(0);
            //判断是否按NWHD02接口下载
            CCBDCFileParser ccbdcFileParser = new CCBDCFileParser();
            ccbdcFileParser.setFileName(downloadListDetail.getFileName());
            int length =  ccbdcFileParser.getFileSplitLength();
            // A split length of exactly 4 marks the stored names as not matching this path, so
            // they are deleted and nothing is reused; any other length keeps them.
            if(length == 4){
                //删除不合规格文件
                List<Long> ids = listDetails.stream().map(item -> {return item.getId();}).collect(Collectors.toList());
                downloadListDetailService.deleteAll(ids);
                existFileName = Maps.newHashMapWithExpectedSize(1);
            }
        }
        try {
            logger.info("中国建设银行外联版-调度账号:{} 调度日期：{}", accNo, LocalDateUtil.formatDate(transDate));
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
            // The first query returns the page count; with 0 pages the loop below never runs and
            // the empty-result check at the end throws.
            IBankReceipt iBankReceipt = new BankReceiptPageNumQueryApiImpl();
            BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(receiptRequest);
            int pageNum = (Integer) receiptResponseEB.getData();
            String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            List<Map<String, String>> returnList = new ArrayList<>(16);
            Map<String, String> returnValue = Maps.newHashMapWithExpectedSize(8);
            DownloadListDetail detail = null;

            for (int i = 1; pageNum > 0 && i <= pageNum; i++) {
                IBankReceipt bankReceiptListQueryApi = new BankReceiptListQueryApiImpl();
                HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(8);
                // The page number is sent as a string, and the same receiptRequest is reused, so
                // its params map is replaced before every list and name query.
                map.put("page", i + "");
                receiptRequest.setParamsMap(map);
                BankReceiptResponseEB responseEB = bankReceiptListQueryApi.doBiz(receiptRequest);
                returnList = (List<Map<String, String>>) responseEB.getData();
                //返回内容为空
                if (returnList.size() == 0) {
                    throw new ReceiptException(ResManager.loadKDString("获取下载文件列表为空："
                            + "请检查交易明细，如若存在，需等待任务自动重试下载。", "BankReceiptFetchListImpl_0",
                            "ebg-receipt-banks-ccb-dc", new Object[0]));
                }
                for (int k = 0; k < returnList.size(); k++) {
                    returnValue = returnList.get(k);
                    // For example, account 123 with LOG_NO L1, TX_AMT 10.00 and INNER_NO N9 gives
                    // "123_<yyyyMMdd>_L1_10.00_N9.pdf"; a missing key is written as "null" in the
                    // name.
                    String newFileName = accNo + "_" + date + "_" + returnValue.get("LOG_NO") + "_" +
                            returnValue.get("TX_AMT") + "_" + returnValue.get("INNER_NO") + ".pdf"; //文件名=调度账号_调度日期_银行log_no_金额_inner_no（按INNER_NO查询)
                    //比较本次与已下载文件名，一样则重用已生成信息
                    if(existFileName.containsKey(newFileName)){
                        result.add(existFileName.get(newFileName));
                    }else{
                        IBankReceipt bankReceiptNameQueryApi = new BankReceiptNameQueryApiImpl();
                        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                        paramMap.put("inner_no", returnValue.get("INNER_NO"));
                        receiptRequest.setParamsMap(paramMap);
                        // A failed name query for one INNER_NO is logged and that entry is left
                        // out, so the remaining entries are still collected.
                        try{
                            BankReceiptResponseEB bankReceiptResponseEB = bankReceiptNameQueryApi.doBiz(receiptRequest);
                            String filename = (String) bankReceiptResponseEB.getData();
                            detail = new DownloadListDetail();
                            detail.setFileLink(filename);
                            detail.setFileName(newFileName);
                            result.add(detail);
                        }catch (Exception e){
                            logger.error("请求NWHD02接口失败："+e.getMessage(),e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("中国建设银行外联版-获取回单下载列表发生异常.", e.getMessage());
            String msg = String.format(ResManager.loadKDString("获取回单下载列表发生异常：%s", "BankReceiptFetchListImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]), e.getMessage());
            throw new ReceiptException(msg, e);
        }
        // Reached when no page produced an entry, either because the page count was 0 or because
        // every name query failed.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("中国建设银行外联版-本次任务获取的回单文件列表为空","BankReceiptFetchListImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0]));
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Queries the day's transaction details and builds one file name per detail from account,
     * date, BizRefNo, Reversed1, Reversed2 and the opposite account. Names stored in existFileName
     * are reused, and any other name is resolved through a single-receipt query keyed by BizRefNo.
     * Failed queries are logged and skipped, and having no details at all throws ReceiptException.
     */
    public List<DownloadListDetail> chooseNWHD03(BankReceiptHandleRequest request,
                                                 Map<String, DownloadListDetail> existFileName){
        DetailImpl detailImpl = new DetailImpl();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        List<DetailInfo> detailInfoList = detailImpl.queryReceiptList(accNo,transDate);
        if(detailInfoList.size() == 0){
            throw new ReceiptException(ResManager.loadKDString("交易明细数量为空，请检查是否当天没有交易", "BankReceiptFetchListImpl_5",
                    "ebg-receipt-banks-ccb-dc", new Object[0]));
        }
        List<DownloadListDetail> result = new ArrayList<>(1);
        // Counts repeated names: the first occurrence is stored as 0 and keeps its plain name, the
        // second becomes "name.pdf-0001" and the third "name.pdf-0002". Detail order therefore
        // decides which suffix each receipt gets.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);

        BankReceiptOneQueryApiImpl bankReceiptOneQueryApi = new BankReceiptOneQueryApiImpl();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
        for (DetailInfo detail : detailInfoList){
            String trxNo = detail.getBizRefNo();
            String amount = detail.getReversed1();
            String cdFlag = detail.getReversed2();
            String oppAccNo = detail.getOppAccNo();
            String newFileName = accNo + "_" + date + "_" + trxNo + "_" +
                    amount + "_" + cdFlag + "_" + oppAccNo +".pdf"; //文件名=调度账号_调度日期_流水号_金额_借贷标志_对方账号
            //文件名重复处理，文件名已存储在map中，说明文件名有重复，拼接"-"和文件名重复下标
            if(countMap.containsKey(newFileName)){
                int count = countMap.get(newFileName) + 1;
                countMap.put(newFileName,count);
                newFileName = newFileName + "-" + String.format("%04d", count);
            }else{
                countMap.put(newFileName,0);
            }
            //比较本次与已下载文件名，一样则重用已生成信息
            if(existFileName.containsKey(newFileName)){
                result.add(existFileName.get(newFileName));
            }else{
                // The single request object is shared across the loop, so the request string is
                // reset to this detail's BizRefNo before each query.
                bankReceiptRequest.setRequestStr(trxNo);
                try{
                    BankReceiptResponseEB receiptResponseEB = bankReceiptOneQueryApi.doBiz(bankReceiptRequest);
                    String fileName = (String) receiptResponseEB.getData();
                    DownloadListDetail downloadListDetail = new DownloadListDetail();
                    downloadListDetail.setFileName(newFileName);
                    downloadListDetail.setFileLink(fileName);
                    result.add(downloadListDetail);
                }catch (Throwable e){
                    logger.monitorError("NWHD03-error" + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Fixed code identifying this handler as the CCB_DC receipt-list fetch step.
        return "CCB_DC_RECEIPT_FETCH";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取中国建设银行外联版回单文件列表",
                "BankReceiptFetchListImpl_3", "ebg-receipt-banks-ccb-dc", new Object[0]);
    }

    public boolean isBreak() {
        return true;
    }
}
