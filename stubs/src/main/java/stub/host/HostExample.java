// Does the receipt host's part, and no more: loads a bank login's settings, sets the task's
// context, runs the plug-in's fetch task for one account and date, and has each listed file
// downloaded as the host's front proxy does.
package stub.host;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptDownLoadQueryApiImpl;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/** Usage: HostExample SETTINGS.properties ACCOUNT yyyy-MM-dd */
public class HostExample {

    /**
     * Runs one receipt fetch as the host would. It stores the bank login's settings under the
     * settings file's name and makes that login current. It then builds a processing task for the
     * account and date, and runs the fetch only if the fetch accepts the task. Listed files are
     * printed, then each is downloaded by its own request carrying the file's link.
     */
    public static void main(String[] args) throws IOException {
        Path settings = Paths.get(args[0]);
        // The file name itself, extension included, is the bank login id, so "conf/a.properties"
        // gives "a.properties".
        String bankLoginId = settings.getFileName().toString();
        String accNo = args[1];
        LocalDate transDate = LocalDate.parse(args[2]);
        // Must come before the fetch, since settings are looked up by the same id that the task
        // and context receive.
        RequestContextUtils.loadBankLogin(bankLoginId, settings);
        EBContext.setContext(new EBContext("example-tenant", "GB18030", bankLoginId));

        BankReceiptHandleRequest task = new BankReceiptHandleRequest(Sequence.gen16NumSequence(),
                TaskStatus.PROCESSING.getId(), accNo, transDate, bankLoginId);
        BankReceiptFetchListImpl fetch = new BankReceiptFetchListImpl();
        if (!fetch.match(task)) {
            System.out.println("task not matched");
            return;
        }
        List<DownloadListDetail> files;
        try {
            // A fetch failure ends the run before any download; other exceptions are not caught
            // and end main.
            files = fetch.doBiz(task).getData();
        } catch (ReceiptException | EBServiceException e) {
            System.out.println("fetch failed: " + e.getMessage());
            return;
        }
        // All files are printed before any download, so the list still shows when a later download
        // throws an uncaught exception.
        for (DownloadListDetail file : files) {
            System.out.println("listed " + file.getFileName() + " -> " + file.getFileLink());
        }
        for (DownloadListDetail file : files) {
            // A fresh request for each file, carrying the account, the date and, under "fileLink"
            // in its params map, the link that the fetch listed.
            BankReceiptRequest download = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
            Map<String, Object> params = new HashMap<>();
            params.put("fileLink", file.getFileLink());
            download.setParamsMap(params);
            try {
                new BankReceiptDownLoadQueryApiImpl().doBiz(download);
                System.out.println("downloaded " + file.getFileLink());
            } catch (ReceiptException e) {
                System.out.println("download of " + file.getFileLink() + " failed: " + e.getMessage());
            }
        }
    }
}
