/*
 * Binds a FileTransferVirtualThing that maps the virtual directories "in" and "out" onto two
 * folders under a JUnit temporary folder, then drives its services through EdgeHub requests, as
 * the platform would. The client, the hub and the folders are set up once and shared by every
 * test, so tests use distinct file names and transfer ids. call builds typed parameters from
 * name/value pairs, result also asserts success, and column and job shape the tables going in and
 * out. The tests cover browsing and file metadata, block-wise reads and writes, and refusal of
 * paths that leave the mapped roots.
 */
package com.brilabex.communications.client.things.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

import example.SdkExample;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.EdgeHub;
import standin.PlatformServer;

/** A bound FileTransferVirtualThing driven by the platform stand-in. */
public class FileTransferTest {
    private static final String KEY = "test-key";
    private static final String THING = "Files1";
    private static PlatformServer server;
    private static EdgeHub hub;
    private static ConnectedThingClient client;
    /**
     * Real folders behind the virtual paths /in and /out. Their shared parent is the temporary
     * root, which the escape test writes into.
     */
    private static Path in, out;
    /**
     * As a ClassRule, the folder exists before start runs and is removed after stop.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        server = new PlatformServer();
        hub = new EdgeHub(KEY);
        hub.register(server);
        int port = server.start(0);
        Path root = tmp.getRoot().toPath();
        in = Files.createDirectories(root.resolve("in"));
        out = Files.createDirectories(root.resolve("out"));
        // The nested directories give ListDirectories and GetDirectoryStructure something to find.
        Files.createDirectories(in.resolve("sub/deeper"));
        client = new ConnectedThingClient(ClientConfiguratorFactory.from(SdkExample.configJson(port, KEY)));
        // The map keys are the virtual directory names that appear as the first segment of paths
        // such as /in/a.bin.
        FileTransferVirtualThing thing = new FileTransferVirtualThing(THING, "files", client,
                Map.of("in", in.toString(), "out", out.toString()));
        client.bindThing(thing);
        client.start();
        assertTrue(client.waitForConnection(10000));
        // Polls up to 50 times at 100 ms for the binding, without an assertion if it never
        // appears.
        for (int i = 0; i < 50 && !hub.isBound(THING); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        client.shutdown();
        server.stop();
    }

    /** Calls a service of the thing with name/value pairs; values are typed by their Java class. */
    private static ResponseContext call(String service, Object... nameValues) throws Exception {
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // when the last name has no value.
        ValueCollection params = new ValueCollection();
        for (int i = 0; i < nameValues.length; i += 2) {
            Object v = nameValues[i + 1];
            // Double maps to NUMBER and Integer to INTEGER, which is why offsets are passed as
            // doubles such as 70000.0 and counts as ints. Any class not listed, including String,
            // becomes STRING.
            BaseTypes type = v instanceof Double ? BaseTypes.NUMBER : v instanceof Integer ? BaseTypes.INTEGER
                    : v instanceof Boolean ? BaseTypes.BOOLEAN : v instanceof byte[] ? BaseTypes.BLOB
                    : v instanceof InfoTable ? BaseTypes.INFOTABLE : BaseTypes.STRING;
            params.put((String) nameValues[i], BaseTypes.ConvertToPrimitive(v, type));
        }
        return hub.request(Method.POST, THING, Characteristic.Services, service, params);
    }

    private static InfoTable result(String service, Object... nameValues) throws Exception {
        ResponseContext response = call(service, nameValues);
        // Fails with the service's result message as the assertion text and returns the whole
        // result table.
        assertEquals(response.getResultMessage(), StatusCode.STATUS_SUCCESS, response.getResultCode());
        return response.getResult();
    }

    private static List<Object> column(InfoTable table, String name) {
        List<Object> values = new ArrayList<>();
        for (ValueCollection row : table.getRows()) {
            values.add(row.getValue(name));
        }
        return values;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the data repeatable for a given size; every
        // randomBytes(1000) call returns the same bytes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static InfoTable job(String tid) throws Exception {
        // Wraps a transfer id in a one-row table under "tid", the form the job parameter of
        // Complete and Cancel takes here.
        ValueCollection row = new ValueCollection();
        row.put("tid", BaseTypes.ConvertToPrimitive(tid, BaseTypes.STRING));
        return row.toInfoTable();
    }

    @Test
    public void browsesAndDescribesFiles() throws Exception {
        byte[] data = randomBytes(1000);
        Files.write(in.resolve("a.bin"), data);
        Files.write(in.resolve("b.txt"), new byte[1]);
        // Browsing / lists the virtual directories. containsAll tolerates other entries.
        assertTrue(column(result("BrowseDirectory", "path", "/"), "name").containsAll(Arrays.asList("in", "out")));
        // nameMask is a regular expression, so ".*\\.bin" keeps a.bin and drops b.txt.
        assertEquals(Arrays.asList("a.bin"), column(result("ListFiles", "path", "/in", "nameMask", ".*\\.bin"), "name"));
        // Only the direct child sub is listed, and with its virtual path; deeper only appears in
        // the full structure below.
        assertEquals(Arrays.asList("/in/sub"), column(result("ListDirectories", "path", "/in"), "path"));
        assertTrue(column(result("GetDirectoryStructure"), "path").contains("/in/sub/deeper"));
        ValueCollection info = result("GetFileInfo", "path", "/in/a.bin").getFirstRow();
        // Size comes back as a NUMBER, hence 1000.0 rather than 1000.
        assertEquals(1000.0, info.getValue("size"));
        assertEquals("/in/a.bin", info.getValue("path"));
        // Builds the lowercase hex MD5, zero-padded to 32 digits, to compare with the checksum the
        // thing reports.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        assertEquals(md5, result("GetFileChecksum", "path", "/in/a.bin").getFirstRow().getValue("result"));
        // blockSize is returned as an Integer; the pull test reads it and uses it as its read
        // count.
        assertEquals(65536, result("GetTransferInfo").getFirstRow().getValue("blockSize"));
    }

    @Test
    public void platformPullsAFileInMultipartBlocks() throws Exception {
        byte[] data = randomBytes(150000);
        Files.write(in.resolve("pull.bin"), data);
        // With 150000 bytes and 65536-byte blocks, the loop reads 65536, 65536 and then 18864
        // bytes, three reads, stopping when eof is reported.
        int block = (Integer) result("GetTransferInfo").getFirstRow().getValue("blockSize");
        result("StartFileTransfer", "tid", "t1", "path", "/in/pull.bin", "mode", "READ");
        ByteArrayOutputStream pulled = new ByteArrayOutputStream();
        for (boolean eof = false; !eof; ) {
            // The offset is the running total of bytes already pulled, passed as a double so it is
            // sent as a NUMBER.
            ValueCollection row = result("ReadFromBinaryFile", "path", "/in/pull.bin", "offset", (double) pulled.size(), "count", block).getFirstRow();
            pulled.write((byte[]) row.getValue("data"));
            eof = (Boolean) row.getValue("eof");
        }
        // CompleteFileTransfer only has to succeed; the comparison after it checks the bytes.
        result("CompleteFileTransfer", "job", job("t1"));
        assertArrayEquals(data, pulled.toByteArray());
    }

    @Test
    public void platformPushesAFileInMultipartBlocks() throws Exception {
        byte[] data = randomBytes(100000);
        result("StartFileTransfer", "tid", "t2", "path", "/out/push.bin", "mode", "WRITE");
        // Writes bytes 0 to 39999 under a directory new that did not exist before, and the call
        // must still succeed.
        result("CreateBinaryFile", "path", "/out/new/push.bin", "data", Arrays.copyOf(data, 40000), "overwrite", false);
        // Append adds bytes 40000 to 69999 at the end. WriteToBinaryFile then places 70000 to
        // 99999 at the explicit offset, so the three parts rebuild all 100000 bytes.
        result("AppendToBinaryFile", "path", "/out/new/push.bin", "data", Arrays.copyOfRange(data, 40000, 70000));
        result("WriteToBinaryFile", "path", "/out/new/push.bin", "offset", 70000.0, "data", Arrays.copyOfRange(data, 70000, 100000));
        // After the move, the checks below confirm the data arrived whole and the source path is
        // gone.
        result("MoveFile", "sourcePath", "/out/new/push.bin", "targetPath", "/out/push.bin", "overwrite", false);
        result("CancelFileTransfer", "job", job("t2"));
        assertArrayEquals(data, Files.readAllBytes(out.resolve("push.bin")));
        assertFalse(Files.exists(out.resolve("new/push.bin")));
        // The file now exists and overwrite is false, so creating it again is refused with
        // STATUS_NOT_ACCEPTABLE.
        assertEquals(StatusCode.STATUS_NOT_ACCEPTABLE, call("CreateBinaryFile", "path", "/out/push.bin", "data", new byte[1], "overwrite", false).getResultCode());
        result("DeleteFile", "path", "/out/push.bin");
        assertFalse(Files.exists(out.resolve("push.bin")));
    }

    @Test
    public void refusesPathsOutsideTheVirtualDirectories() throws Exception {
        // secret.txt sits in the temporary root beside in and out, so reaching it needs a ".."
        // step out of a mapped directory.
        Files.write(out.getParent().resolve("secret.txt"), new byte[1]);
        assertEquals(StatusCode.STATUS_NOT_ACCEPTABLE, call("GetFileInfo", "path", "/in/../secret.txt").getResultCode());
        assertEquals(StatusCode.STATUS_NOT_ACCEPTABLE, call("ReadFromBinaryFile", "path", "/out/../secret.txt", "offset", 0.0, "count", 1).getResultCode());
        // An empty path is refused the same way.
        assertEquals(StatusCode.STATUS_NOT_ACCEPTABLE, call("DeleteFile", "path", "").getResultCode());
        // /etc is not a mapped virtual directory. Any error code passes here, and no real /etc/x
        // may appear.
        assertTrue(call("CreateBinaryFile", "path", "/etc/x", "data", new byte[1], "overwrite", true).getResultCode().isError());
        assertFalse(Files.exists(java.nio.file.Paths.get("/etc/x")));
        // A missing file inside a mapped directory gives NOT_FOUND rather than NOT_ACCEPTABLE.
        assertEquals(StatusCode.STATUS_NOT_FOUND, call("GetFileChecksum", "path", "/in/missing.bin").getResultCode());
        assertEquals(StatusCode.STATUS_NOT_IMPLEMENTED, call("ValidateFileTransfer", "sid", "s").getResultCode());
    }
}
