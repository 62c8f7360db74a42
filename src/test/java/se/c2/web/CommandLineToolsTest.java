/*
 * Runs each command-line tool by reflection on its static main, with standard output captured,
 * against the database the web application uses. Each test checks what the tool prints, writes to
 * disk or changes in the tables. A one-time setup makes the users the tools log in as and a role
 * they need, plus a folder and sub folder holding one JPEG asset each. Every asset the tests make
 * is recorded so the teardown can delete it. Files and tables that tests change outside these are
 * restored in finally blocks.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/**
 * The command-line tools, each run through its main against the application's database, on folders
 * and assets made through the upload and insert jobs; the users they log in as are made beforehand.
 */
class CommandLineToolsTest {

    private static String tools;
    private static String sub;
    private static Asset one;
    private static Asset two;
    /**
     * Ids of the assets made here, deleted after all tests; a test that inserts another asset adds
     * its id too.
     */
    private static final List<Integer> MADE = new ArrayList<>();

    @BeforeAll
    static void foldersAndAssets() throws Exception {
        WebApp.base();
        RM.register("airport");
        long now = System.currentTimeMillis();
        WebApp.user("export_user", "PASSWORD", "ADMIN", now, 0);
        WebApp.user("migration_user", "PASSWORD", "ADMIN", now, 0);
        WebApp.user("verify_user", "PASSWORD_PLACEHOLDER", "ADMIN", now, 0);
        WebApp.user("system", "PASSWORD", "ADMIN", now, 0);
        // The role is created only when it is missing, so repeated runs reuse it.
        if (AirportContext.context().getRoleManager().getRoleInstance("CM_ADMIN") == null) {
            AirportContext.context().getRoleManager().saveRoleCollection(new HashSet<>(), "CM_ADMIN");
        }
        Browser admin = WebApp.loggedIn("admin", "admin");
        tools = AssetFolderJobsTest.folder(admin, "1", "Tools");
        sub = AssetFolderJobsTest.folder(admin, tools, "Sub");
        // Tools holds a 30 by 20 red JPEG and its sub folder a 20 by 30 green one; the export test
        // checks the width of 30.
        one = AssetFolderJobsTest.insert(admin, tools, "tools-one.jpg", WebApp.jpeg(Color.RED, 30, 20));
        two = AssetFolderJobsTest.insert(admin, sub, "tools-two.jpg", WebApp.jpeg(Color.GREEN, 20, 30));
        MADE.addAll(List.of(one.getAssetId(), two.getAssetId()));
    }

    /** The assets made here leave, so that other tests' result pages stay as they were. */
    @AfterAll
    static void assetsDeleted() {
        AirportContext.context().getAssetManager().deleteAssetCollectionConfirmation(true, MADE, "admin");
    }

    /** Runs the tool's main and returns what it printed. */
    private static String run(String tool, String... args) throws Exception {
        // System.out is swapped for a buffer while the tool runs and restored in finally, even
        // when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Method main = Class.forName(tool).getMethod("main", String[].class);
            // setAccessible lets main be invoked even when its class is not public.
            main.setAccessible(true);
            // The cast passes the array as the single argument instead of spreading it as varargs.
            main.invoke(null, (Object) args);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        // Pattern.quote matches the part literally, and the -1 limit keeps trailing empty parts,
        // so a match at the end counts: "a;b;" with ";" gives 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static int id(String path) {
        // The folder's own node id, so "1.12.15" gives 15.
        return Integer.parseInt(path.substring(path.lastIndexOf('.') + 1));
    }

    private static void delete(Path folder) throws Exception {
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts files before the folders holding them, so each folder is empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    @Test
    void theMigrationScriptInsertsEachFolderAssetFolderLinkAndFieldValueOnce() throws Exception {
        // The migration tool prints an SQL script.
        String script = run("se.c2.migration.AirportMigration");
        assertTrue(script.contains("-- Migrating customfields") && script.contains("-- Migrating users"), script);
        assertEquals(1, count(script, "INSERT INTO Roles (id, name) VALUES (1, 'ADMIN');"), script);
        // The sub folder's NodeTable insert, with Tools as its father, must appear exactly once.
        assertEquals(1, count(script, "INSERT INTO NodeTable (nodeId, fatherId, leftSet, rigthSet, name, type, description, created,"
                + " [user]) VALUES (" + id(sub) + ", " + id(tools) + ", "), script);
        for (Asset asset : List.of(one, two)) {
            int assetId = asset.getAssetId();
            assertEquals(1, count(script, "INSERT INTO Asset (assetId, entityType, familyId) VALUES (" + assetId + ", "), script);
            assertEquals(1, count(script, "INSERT INTO AssetNode (DataId, NodeId) VALUES ('" + assetId + "', '"), script);
            // Counts the asset's free and date field value inserts.
            Matcher inserts = Pattern.compile("INSERT INTO Asset(Free|Date)CFValue \\(collectionId, customFieldId, \\[value]\\) VALUES \\("
                    + assetId + ", ").matcher(script);
            int found = 0;
            while (inserts.find()) {
                found++;
            }
            assertTrue(found > 2, script);
            // There must be more than two, and exactly as many as the asset has value rows in the
            // two tables.
            assertEquals(found, valueRows(assetId), script);
        }
        assertTrue(script.contains("INSERT INTO AssetNode (DataId, NodeId) VALUES ('" + two.getAssetId() + "', '" + id(sub) + "');"));
    }

    private static int valueRows(int assetId) {
        int rows = 0;
        for (String table : new String[] {"AssetFreeCFValue", "AssetDateCFValue"}) {
            // Counts the asset's value rows in one table by way of its field collections.
            rows += ((Number) WebApp.value("SELECT total FROM (SELECT COUNT(*) AS total FROM " + table + " WHERE collectionId IN"
                    + " (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)) t", String.valueOf(assetId))).intValue();
        }
        return rows;
    }

    @Test
    void theOriginalExportCopiesEachOriginalUnderItsFileName() throws Exception {
        // The tool writes to a fixed folder, which is made first and removed in finally.
        Path out = Paths.get("C:\\export_images\\");
        Files.createDirectories(out);
        try {
            String printed = run("se.c2.migration.OriginalAssetExportProcessor");
            assertTrue(printed.contains("Done " + one.getAssetId()), printed);
            for (Asset asset : List.of(one, two)) {
                // Each export matches the stored format "5" file byte for byte and is named after
                // the asset's field 98 value.
                assertArrayEquals(Files.readAllBytes(Paths.get(asset.getRealPath("5"))),
                        Files.readAllBytes(out.resolve(asset.getCustomFieldValue(98))));
            }
        } finally {
            delete(out);
        }
    }

    @Test
    void theRecipeAndTransparentExportsConvertTheAssetsWithAnEan() throws Exception {
        // Gives the first asset a 13-digit value in field 140 whose number, 123, is the one the
        // file written below lists.
        one.insertCFValue("Free", 140, "0000000000123");
        // Sets export_user up again with another password for this run; the finally block restores
        // the first.
        WebApp.user("export_user", "PASSWORD_PLACEHOLDER", "ADMIN", System.currentTimeMillis(), 0);
        Path eans = Paths.get("C:\\dev\\ean.txt");
        Path recipes = Files.createDirectories(Paths.get("C:\\images\\"));
        Path transparent = Files.createDirectories(Paths.get("\\\\storage.example\\storage\\client\\transparent\\"));
        Files.write(eans, List.of("123"));
        try {
            String printed = run("se.c2.migration.RecipeAssetExportProcessor");
            assertTrue(printed.contains("Done " + one.getAssetId()) && !printed.contains("Failed"), printed);
            // The recipe export keeps the 30-pixel width and names its file after the padded
            // value.
            assertEquals(30, ImageIO.read(recipes.resolve("0000000000123.jpg").toFile()).getWidth());
            printed = run("se.c2.migration.ShoppaAssetExportProcessor");
            // The transparent export writes a PNG named 51_ followed by the asset id.
            assertEquals(30, ImageIO.read(transparent.resolve("51_" + one.getAssetId() + ".png").toFile()).getWidth(), printed);
        } finally {
            WebApp.user("export_user", "PASSWORD", "ADMIN", System.currentTimeMillis(), 0);
            Files.delete(eans);
            delete(recipes);
            delete(transparent);
        }
    }

    @Test
    void theIntegrityCheckNamesTheAssetWhoseFileWasRemovedAndNothingElse() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        Asset gone = AssetFolderJobsTest.insert(admin, sub, "tools-gone.jpg", WebApp.jpeg(Color.BLUE, 20, 20));
        MADE.add(gone.getAssetId());
        // Only the stored file goes; the asset row stays.
        Files.delete(Paths.get(gone.getRealPath("5")));
        List<String> lines = run("se.c2.migration.VerifyAssetIntegrity").lines().collect(Collectors.toList());
        // The asset with the missing file is reported exactly once.
        assertEquals(1, Collections.frequency(lines, gone.getAssetId() + " does not exist."), lines.toString());
        for (String line : lines) {
            // The two setup assets must never be named, and any other asset reported, possibly
            // from other tests, must really lack its file.
            assertFalse(line.startsWith(one.getAssetId() + " ") || line.startsWith(two.getAssetId() + " "), line);
            if (line.endsWith(" does not exist.")) {
                Asset asset = AirportContext.context().getAssetManager().getAsset(Integer.parseInt(line.split(" ")[0]));
                assertFalse(new File(asset.getRealPath("5")).exists(), line);
            }
        }
    }

    private static Map<Integer, String> nestedSets() {
        // A TreeMap sorts the nodes by id, so two snapshots compare as equal maps of
        // "leftSet,rigthSet" pairs.
        Map<Integer, String> sets = new TreeMap<>();
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(new StatementBundle("SELECT nodeId, leftSet, rigthSet FROM NodeTable"));
        for (; rows.hasNext(); rows.next()) {
            sets.put(((Number) rows.getElement("nodeId")).intValue(), rows.getElement("leftSet") + "," + rows.getElement("rigthSet"));
        }
        return sets;
    }

    @Test
    void theRebuildRestoresScrambledNestedSetsSoThatTheTreeReadsAgain() throws Exception {
        Map<Integer, String> sets = nestedSets();
        // Scrambles every node's bounds: the right takes the old left and the left doubles, so 3,4
        // becomes 6,3.
        WebApp.sql("UPDATE NodeTable SET rigthSet=leftSet, leftSet=leftSet*2");
        assertEquals(1, XMDBTreeNode.getPathNodes(id(sub)).size(), "the scrambled tree no longer holds the folder's path");
        String printed = run("se.c2.migration.NodeTableIndexer");
        // The rebuild must restore every pair exactly.
        assertEquals(sets, nestedSets());
        List<XMTreeNode> path = XMDBTreeNode.getPathNodes(id(sub));
        assertEquals(List.of(1, id(tools), id(sub)), path.stream().map(XMTreeNode::getId).collect(Collectors.toList()));
        // The printout lists Tools with its restored bounds.
        assertTrue(printed.contains("\tTools Tools ( 1 ) " + sets.get(id(tools))), printed);
    }

    @Test
    void indexTypeConvertsARowWhoseTypeWasChangedAndCopiesThePriorities() throws Exception {
        // A copy of the table is kept so the finally block can restore it, whatever the tool
        // changes.
        WebApp.sql("CREATE TABLE SavedCFC AS SELECT * FROM CustomFieldCollection");
        try {
            // Marks field 98 as Date in collection 1, which gives the tool a row to convert back
            // to Free.
            WebApp.sql("UPDATE CustomFieldCollection SET [type]='Date' WHERE collectionId=1 AND customFieldId=98");
            String printed = run("se.c2.migration.IndexType");
            assertTrue(printed.contains("Converting: 98 from Date to Free"), printed);
            assertEquals("Free", WebApp.value("SELECT type FROM CustomFieldCollection WHERE collectionId=1 AND customFieldId=?", "98"));
            assertEquals(4, WebApp.value("SELECT priority FROM CustomFieldCollection WHERE collectionId=1 AND customFieldId=?", "98"));
        } finally {
            WebApp.sql("DELETE FROM CustomFieldCollection");
            WebApp.sql("INSERT INTO CustomFieldCollection SELECT * FROM SavedCFC");
            WebApp.sql("DROP TABLE SavedCFC");
        }
    }

    @Test
    void metaDataExportWritesARowPerAssetOfTheTreeFolderAndCopiesTheFiles() throws Exception {
        Path work = Paths.get("target", "metadata");
        Files.createDirectories(work);
        // Three columns: the asset id, field 98 and the folder path.
        Files.writeString(work.resolve("MetaDataExport.properties"), "FieldCount=3\nHeader.1=Id\nField.1=AssetId\n"
                + "Header.2=Name\nField.2=98\nHeader.3=Folder\nField.3=path1\n");
        // the tool reads its settings from the folder \config: here the test's settings
        Path config = Paths.get("\\config");
        String settings = System.getProperty("resourcesFolder");
        Files.createSymbolicLink(config, Paths.get(settings).toAbsolutePath());
        try {
            // Too few arguments give a syntax error.
            assertTrue(run("se.c2.util.MetaDataExport", "admin", "admin", "out", "1").startsWith("Syntax error!"));
            // A full run exports the Tools folder and everything below it.
            run("se.c2.util.MetaDataExport", "admin", "admin", work.toString(), tools, "en", "airport", "true");
        } finally {
            // The property read before the run is set back, in case the run changed it.
            System.setProperty("resourcesFolder", settings);
            Files.delete(config);
        }
        List<String> rows = Files.readAllLines(Paths.get(work + "\\MetaDataExport.csv"));
        // One row per asset, with the folder shown as its display path.
        assertEquals(List.of("Id;Name;Folder", one.getAssetId() + ";tools-one.jpg;\\Archive\\Tools",
                two.getAssetId() + ";tools-two.jpg;\\Archive\\Tools\\Sub"), rows);
        assertArrayEquals(Files.readAllBytes(Paths.get(two.getRealPath("5"))),
                Files.readAllBytes(work.resolve("Archive/Tools/Sub\\tools-two.jpg")));
        delete(work);
    }

    @Test
    void trashManagerEmptiesTheTrash() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String bin = AssetFolderJobsTest.folder(admin, "1", "Bin");
        int binned = AssetFolderJobsTest.insert(admin, bin, "tools-binned.jpg", WebApp.jpeg(Color.GRAY, 10, 10)).getAssetId();
        AssetFolderJobsTest.select(admin, bin);
        // Removing the folder puts its asset into a folder of type AssetTrash, which the query
        // below finds.
        admin.post("folder/remove");
        String inTrash = "SELECT dataId FROM AssetNode WHERE nodeId IN (SELECT nodeId FROM NodeTable WHERE type='AssetTrash') AND dataId>=?";
        assertEquals(binned, WebApp.value(inTrash, String.valueOf(binned)));
        String printed = run("se.c2.airport.bong.actions.TrashManager");
        assertTrue(printed.contains("emptyTrash = true"), printed);
        // After emptying, no asset is left in the trash and the binned asset's row is gone.
        assertNull(WebApp.value(inTrash, "0"));
        assertNull(WebApp.value("SELECT assetId FROM Asset WHERE assetId=?", String.valueOf(binned)));
    }
}
