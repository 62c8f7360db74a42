package se.c2.business.order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.mail.TemplateMail;
import se.c2.business.util.BusinessConstants;
import se.c2.imaging.leadtools.LeadToolsThumbnailGenThread;
import se.c2.util.resources.RM;

/**
 * Orders: the form's assets and formats, the confirmation mail, and the packing of an order's zip,
 * which the queue worker runs: each asset's stored file of its format, which the imaging stand-in
 * makes from the original (a JPEG, FormOperations/format&lt;n&gt;.size) when the asset lacks it.
 */
public class OrderFacade {

    private static final Logger logger = LoggerFactory.getLogger(OrderFacade.class);

    private final Session session;
    private final Role role;

    public OrderFacade() {
        this(null, null);
    }

    public OrderFacade(Session session, Role role) {
        this.session = session;
        this.role = role;
    }

    /** Writes javascript/customTransformation.js: per language, the CustomOrder units and media resolutions. */
    public void createCustomTransformationJsFile(List<String> languages, String realPath) throws Exception {
        StringBuilder js = new StringBuilder("var customTransformation = {");
        for (String language : languages) {
            js.append("\n  \"").append(language).append("\": {units: ").append(values("unitLabel.", language))
                    .append(", media: ").append(values("mediaResolution.", language)).append("},");
        }
        js.append("\n};\n");
        File file = new File(realPath, "javascript/customTransformation.js");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), js.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String values(String prefix, String language) {
        List<String> values = new ArrayList<>();
        for (int i = 0; !RM.getString("CustomOrder", prefix + i, "", language).isEmpty(); i++) {
            values.add("\"" + RM.getString("CustomOrder", prefix + i, "", language).replace("\"", "\\\"") + "\"");
        }
        return values.toString();
    }

    public String getOrderZipFileName(Order order) {
        return order.getFolder() + ".zip";
    }

    /** Whether the asset's file type is one of CustomOrder/assetFileType, which the simple order page transforms. */
    public boolean isPhotoshopConvertible(Asset asset) throws ReflectiveOperationException {
        String name = asset.getCorrectName();
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return Arrays.asList(RM.getString("CustomOrder", "assetFileType").split(",")).contains(type);
    }

    /** Mails the order's contents to the user who placed it (Mail bundle, order.template and order.subject). */
    public void sendNotification(Order order) {
        User user = AirportContext.context().getUserManager().getUser(order.getLogin());
        if (user == null || user.getEmail() == null || user.getEmail().isEmpty()) {
            return;
        }
        VelocityContext context = new VelocityContext();
        context.put("order", order);
        context.put("user", user);
        context.put("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
        TemplateMail mail = new TemplateMail(RM.getString("Mail", "order.template"));
        mail.setContext(context);
        mail.setFrom(RM.getString("Settings", "FromEMail"));
        mail.setSubject(RM.getString("Mail", "order.subject"));
        mail.addTo(user.getEmail());
        try {
            mail.send();
        } catch (MessagingException e) {
            logger.error("Order mail not sent for order " + order.getOrderId(), e);
        }
    }

    /** The ordered assets of the form (assetId&lt;i&gt;, fileFormat&lt;i&gt;, from 0): maps with assetId, fileFormat, fileName. */
    public List<Map<String, String>> setAssetListParameters(String actionName, Map<String, String> params) {
        List<Map<String, String>> assets = new ArrayList<>();
        for (int i = 0; params.containsKey("assetId" + i); i++) {
            Map<String, String> asset = new HashMap<>();
            String format = params.getOrDefault("fileFormat" + i, "5");
            asset.put("assetId", params.get("assetId" + i));
            asset.put("fileFormat", format);
            asset.put("fileName", fileName(
                    AirportContext.context().getAssetManager().getAsset(Integer.parseInt(params.get("assetId" + i))), format));
            assets.add(asset);
        }
        return assets;
    }

    /** The name of the asset's file in the format; a format still to be made will be a JPEG. */
    private static String fileName(Asset asset, String format) {
        return asset.haveFileFormatDoneIt(format) ? asset.getCorrectName(format)
                : asset.getCorrectName().replaceFirst("\\.[^.]*$", "") + ".jpg";
    }

    public void sendFile(String path, OutputStream out) throws IOException {
        Files.copy(Paths.get(path), out);
        out.flush();
    }

    /** Packs the order's files in their formats as its zip, for PC and Mac, and marks it ZipReady (Failed on error). */
    public void packageOrder(int orderId) {
        OrderManager manager = AirportContext.context().getOrderManager();
        Order order = manager.getOrder(orderId);
        File zipFile = new File(order.getOrderPath(BusinessConstants.PLATFORM_PC));
        try {
            zipFile.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
                Set<String> names = new HashSet<>();
                for (Map<String, String> param : order.getTransformParams()) {
                    String format = param.get("fileFormat");
                    zip.putNextEntry(new ZipEntry(DirectDownloadFacade.entryName(names, param.get("fileName"), format)));
                    write(AirportContext.context().getAssetManager().getAsset(Integer.parseInt(param.get("assetId"))),
                            format, zip);
                    zip.closeEntry();
                }
            }
            File macFile = new File(order.getOrderPath(BusinessConstants.PLATFORM_MAC));
            macFile.getParentFile().mkdirs();
            Files.copy(zipFile.toPath(), macFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            manager.setStatus(order, "ZipReady");
        } catch (IOException | InterruptedException | RuntimeException e) {
            logger.error("Order " + orderId + " not packed", e);
            manager.setStatus(order, "Failed");
        }
    }

    /** The stored file of the format, made first from the original by the imaging stand-in when missing. */
    private static void write(Asset asset, String format, OutputStream out) throws IOException, InterruptedException {
        if (asset.getRealPath(format) == null) {
            new LeadToolsThumbnailGenThread(asset.getAssetIdStr(), RM.getClientName()).generateFormat(
                    AirportContext.context().getAssetManager().getAssetPath(asset, "5"), asset.getAssetIdStr(),
                    Integer.parseInt(format), "order");
        }
        Files.copy(Paths.get(AirportContext.context().getAssetManager().getAssetPath(asset, format)), out);
    }
}
