/*
 * Checks ConverterHTTP against a MockWebServer reached through the proxy settings. Each test first
 * has GetIP read an address, then queues the server's answers for uploadFile, which posts the
 * file, receives a token, downloads the result and returns a path or a failure word. The recorded
 * requests show the upload URL, the multipart fields and the download URL; the saved files show
 * how names are chosen.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ConverterHTTPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public ProxyServer proxy = new ProxyServer();

    private ConverterHTTP converterAt(String address) throws Exception {
        // Results go to out under the temporary root, and uploads go to the server path convert.
        ConverterHTTP http = new ConverterHTTP(new File(tmp.getRoot(), "out").getPath(), "convert");
        proxy.server.enqueue(new MockResponse().setBody(address));
        assertTrue(http.GetIP());
        // Takes the address request off the server's record, so later takeRequest calls start at
        // the upload.
        proxy.server.takeRequest();
        return http;
    }

    private String source() throws Exception {
        File file = tmp.newFile("report.odt");
        Files.write(file.toPath(), "odt bytes".getBytes());
        return file.getPath();
    }

    private void serveResult(String token, String disposition, String body) {
        proxy.server.enqueue(new MockResponse().setBody(token));
        MockResponse download = new MockResponse().setBody(body);
        // A null disposition sends the download without a Content-Disposition header.
        if (disposition != null) download.setHeader("Content-Disposition", disposition);
        proxy.server.enqueue(download);
    }

    @Test
    public void convertsAndSavesUnderTheSourceName() throws Exception {
        ConverterHTTP http = converterAt("conv.example:81");
        String source = source(), out = new File(tmp.getRoot(), "out").getPath();
        serveResult("tok", "attachment; filename=x7.pdf", "pdf bytes");
        // The saved name is built from the source name, report, plus the format, pdf, not from the
        // x7.pdf the server offered. The extra quality field goes along as its own form part.
        assertEquals(out + "/report.pdf", http.uploadFile(source, "pdf", new String[][]{{"quality", "high"}}));

        RecordedRequest upload = proxy.server.takeRequest();
        assertEquals("POST http://conv.example:81/convert HTTP/1.1", upload.getRequestLine());
        String form = upload.getBody().readUtf8();
        // Each form part carries its length, which is 3 for pdf.
        assertTrue(form.contains("name=\"output_format\"\r\nContent-Length: 3\r\n\r\npdf"));
        assertTrue(form.contains("name=\"filedata\"; filename=\"report.odt\""));
        assertTrue(form.contains("odt bytes"));
        assertTrue(form.contains("name=\"quality\"\r\nContent-Length: 4\r\n\r\nhigh"));
        // The download URL is the address, then upload, the token tok and index.php.
        assertEquals("GET http://conv.example:81/upload/tok/index.php HTTP/1.1",
                proxy.server.takeRequest().getRequestLine());
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(out, "report.pdf").toPath())));

        serveResult("tok2", "attachment; filename=y.pdf", "second");
        // A second result for the same source does not overwrite report.pdf; it becomes
        // report1.pdf.
        assertEquals(out + "/report1.pdf", http.uploadFile(source, "pdf", null));
        assertEquals("second", new String(Files.readAllBytes(new File(out, "report1.pdf").toPath())));
    }

    @Test
    public void nameFromTheTokenStaysInTheFolder() throws Exception {
        ConverterHTTP http = converterAt("conv.example");
        String source = source();
        serveResult("..", null, "pdf bytes");
        // A token of .. with no Content-Disposition still saves inside out, as report.pdf.
        assertEquals(new File(tmp.getRoot(), "out/report.pdf").getPath(), http.uploadFile(source, "pdf", null));

        ConverterHTTP inDottedFolder = new ConverterHTTP(new File(tmp.getRoot(), "my.docs").getPath(), "convert");
        serveResult("tok", null, "first");
        serveResult("tok", null, "second");
        inDottedFolder.uploadFile(source, "pdf", null);
        // In a folder whose name holds a dot, the second file is expected as tok1 directly under
        // my.docs, so the counter goes on the file name and not into the folder name.
        assertEquals(new File(tmp.getRoot(), "my.docs/tok1").getPath(), inDottedFolder.uploadFile(source, "pdf", null));
    }

    @Test
    public void overlongAddressIsRefused() throws Exception {
        ConverterHTTP http = converterAt("conv.example");
        // Given an address of 51 a's, GetIP returns false, and the Host header of the next upload
        // shows that conv.example stays in use.
        proxy.server.enqueue(new MockResponse().setBody(new String(new char[51]).replace('\0', 'a')));
        assertFalse(http.GetIP());
        proxy.server.takeRequest();
        proxy.server.enqueue(new MockResponse().setResponseCode(500));
        http.uploadFile(source(), "pdf", null);
        assertEquals("conv.example", proxy.server.takeRequest().getHeader("Host"));
    }

    @Test
    public void failuresAreReported() throws Exception {
        ConverterHTTP http = converterAt("conv.example");
        String source = source();
        proxy.server.enqueue(new MockResponse().setResponseCode(500));
        // An upload answered with 500 gives error.
        assertEquals("error", http.uploadFile(source, "pdf", null));
        proxy.server.enqueue(new MockResponse().setBody("tok"));
        proxy.server.enqueue(new MockResponse().setResponseCode(404));
        // A token whose download is answered with 404 gives the empty string.
        assertEquals("", http.uploadFile(source, "pdf", null));
        proxy.server.shutdown();
        // With the server shut down the upload cannot connect and gives try, the one answer
        // MainActivity.convert retries on.
        assertEquals("try", http.uploadFile(source, "pdf", null));
    }
}
