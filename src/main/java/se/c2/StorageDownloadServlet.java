package se.c2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Associates FileStorage downloads with an URL.<br>
 * This servlet is responsible for the process of retrieving a file from storage
 * and let the user download the file.<br>
 * <br>
 * The reference to a file is a URL containing parameters, used to retrieve the
 * file, in an encrypted format.
 * The servet does not keep track of the files.
 * Therefore it will always serve files, as long as the reference hold the
 * correct parameters, regardless of origin or storage time. In other word, the
 * file described by a specific reference doesn't need to be the same
 * file as the one it described in the past, so relying on the
 * reference to hold the same file in the future is not recommended.<br>
 * <br>
 * For more information, see
 * {@link #getRelativeURI(FileDownload) getRelativeURI}.<br>
 * <br>
 * In order to function correctly, this servlet must be initialized with values
 * provided in the init parameters. This servlet uses these initial parameters:
 * <ul>
 * <li>{@code key} - Base64 encoded secret key</li>
 * <li>{@code algorithm} - String id for the algorithm (optional, defaults to {@code AES})</li>
 * <li>{@code baseDirPath} - Path to the FileStorage directory, so the Download
 * Servlet can reach the files stored by the FileStorage.</li>
 * <li>{@code servletPath} - Path used to build the download URIs (optional)</li>
 * </ul>
 */
public class StorageDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(StorageDownloadServlet.class);
	
	/**
	 * list of the StorageDownloadServlet instances currently in use,
	 * mapped by servlet name
	 */
	private static final ConcurrentHashMap<String, StorageDownloadServlet> instances = new ConcurrentHashMap<String, StorageDownloadServlet>();


	private Key cipherKey;
	private String algorithmName;
	private File baseDir;
	private String servletPath;
	
	/**
	 * default constructor, required to allow the container to instantiate this class
	 */
	public StorageDownloadServlet() {
	}
	
	/**
	 * package-visible constructor, useful to create an instance in test code
	 */
	StorageDownloadServlet(String algorithmName, String key, String baseDirPath) {
		init(algorithmName, key, baseDirPath, null);
	}
    /**
     * Initialize the servlet. Parameters are read from web.xml.
     *
     * @see HttpServlet#init()
     */
	@Override
	public void init() throws ServletException {
		String base64cipherKey = getInitParameter("key");
		if(base64cipherKey == null) {
			throw new RuntimeException("Could not find servlet param \"key\"");
		}

		String algorithm = getInitParameter("algorithm");
		if(algorithm == null) {
			algorithm = "AES";
		}

		String baseDirPath = getInitParameter("baseDirPath");
		if(baseDirPath == null) {
			throw new RuntimeException("Could not find servlet param \"baseDirPath\"");
		}
		
		String servletPath = getInitParameter("servletPath");
		if (servletPath == null) {
			servletPath = getServletContext().getContextPath() + "/servlet/" + getServletName();
		}
		
		init(algorithm, base64cipherKey, baseDirPath, servletPath);
		if (instances.putIfAbsent(getServletName(), this) != null) {
			throw new RuntimeException("An instance with the specified name (" + getServletName()
			+ ") already exists.");
		}
	}

	/**
	 * Remove this instance from the list of instances in use.
	 *
	 * @see HttpServlet#destroy()
	 */
	@Override
	public void destroy() {
		instances.remove(getServletName(), this);
		super.destroy();
	}
	
	/**
	 * initialize the fields
	 * @param algorithmName name of the cipher algorithm
	 * @param base64encodedKey encoded encryption key
	 * @param baseDirPath full path of the storage location
	 * @param servletPath path used to build the download URIs (it can be {@code null})
	 */
	private void init(String algorithmName, String base64encodedKey, String baseDirPath, String servletPath) {
		try {
			SecretKeySpec key = new SecretKeySpec(Base64.decodeBase64(base64encodedKey), algorithmName);
			this.cipherKey = key;
			this.algorithmName = algorithmName;
			this.baseDir = new File(baseDirPath);
			this.servletPath = servletPath;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Handle GET-requests.
	 *
	 * PathInfo has to be the Base64 encoded version of an encrypted FileDownload. The
	 * file connected to that FileDownload will be sent to the client.
	 * If the file cannot be found a 404-error is sent.
	 *
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			FileDownload fd = getDownload(req.getPathInfo());

			File file = new File(baseDir, fd.getRelativePath());

			if(!(file.isFile() && file.exists())) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// Determine mime-type
			String mimeType;
			if(fd.getMimeType() != null) {
				mimeType = fd.getMimeType();
			} else {
				mimeType = getServletContext().getMimeType(file.getAbsolutePath());
			}

			// Write headers.
			resp.setStatus(HttpServletResponse.SC_OK);

			if(fd.getContentDisposition() != null) {
				resp.setHeader("Content-Disposition", fd.getContentDisposition());
			}

			resp.setContentType(mimeType);
			resp.setContentLengthLong(file.length());

            // Write file to output stream in chunks of 5kb.
            byte buf[] = new byte[5*1024];
            try (FileInputStream fin = new FileInputStream(file)) {
                OutputStream os = resp.getOutputStream();
                int bytesRead = 0;
                while((bytesRead = fin.read(buf)) > 0) {
                    os.write(buf, 0, bytesRead);
                    os.flush();
                }
            }
		} catch (IOException | RuntimeException e) {
			// Return code 404 "Not Found" if failed.
			log.info("Download failed", e);
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Get the base directory, usually set as an init parameter upon servlet creation
	 * @return the base directory
	 */
	public File getBaseDir() {
		return baseDir;
	}
	
	/**
	 * Decrypt a {@code FileDownload} from a {@code pathInfo} string.
	 *
	 * @param pathInfo An Encrypted FileDownload as returned by the getPathInfo method of HttpServletRequest.
	 */
	public FileDownload getDownload(String pathInfo) {
		if(!pathInfo.startsWith("/")) {
			throw new IllegalArgumentException("Path info should start with the '/' character.");
		}

		// Decode and decrypt the path into base-directory.
		pathInfo = pathInfo.substring(1);

		byte[] decryptedDownload;

		try {
			Cipher cipher = Cipher.getInstance(algorithmName);
			cipher.init(Cipher.DECRYPT_MODE, cipherKey);
			decryptedDownload = cipher.doFinal(Base64.decodeBase64(pathInfo));
		} catch (GeneralSecurityException e){
			throw new RuntimeException(e);
		}

		return deserialize(decryptedDownload);
	}
	
	/**
	 * Get the encrypted {@code pathInfo} from a {@code FileDownload} 
	 * 
	 * @param download the {@code FileDownload} object to encrypt
	 * @return the encrypted {@code pathInfo}
	 */
	public String getPathInfo(FileDownload download) {
		try {
			Cipher cipher = Cipher.getInstance(algorithmName);
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
			byte[] encryptedDownload = cipher.doFinal(serialize(download));

			return "/" + Base64.encodeBase64URLSafeString(encryptedDownload);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * get a URI to reach this servlet as a file downloads server
	 * @param download the {@code FileDownload} to retrieve
	 * @return the URI to reach this {@code StorageDownloadServlet}
	 */
	public URI getRelativeURI(FileDownload download) {
		try {
			return new URI(servletPath + getPathInfo(download));
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * get a path relative to this servlet base directory from a {@code File}
	 * @param file a file in the servlet base dir, can be either absolute or relative
	 * @return a path that can be used by a {@code StorageDownloadServlet} to retrieve the requested file
	 * @throws IllegalArgumentException if the {@code file} isn't contained in the servlet base directory
	 */
	public String makeRelativePath(File file){
		if (file.isAbsolute()) {
			String filePath;
			String basePath;
			try {
				filePath = file.getCanonicalPath();
				basePath = baseDir.getCanonicalPath();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if(!filePath.equals(basePath) && !filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				throw new IllegalArgumentException("file is not a path in baseDir");
			}
			file = new File(filePath.substring(basePath.length()));
		}
		return file.toString();
	}
	
	/**
	 * get a URI that an authorized client can use to retrieve a file in a specific servlet instance
	 * @param servletName Name of the {@code StorageDownloadServlet} appointed to retrieve this file 
	 * @param file the file to retrieve
	 * @return a URI to reach the requested file
	 * @throws IllegalArgumentException if no servlet is registered under {@code servletName}
	 */
	public static URI getRelativeURI(String servletName, File file) {
		StorageDownloadServlet sds = getInstance(servletName);
		if (sds == null) {
			throw new IllegalArgumentException("No servlet registerd for name " + servletName);
		}
		String relPath = sds.makeRelativePath(file);
		return sds.getRelativeURI(new FileDownload(relPath, null, null));
	}
	
	/**
	 * get the existing StorageDownloadServlet for a specific servlet name,
	 * so you can use the static getRelativeURI method or a similar thing
	 * to retrieve Files packed in the servlet.
	 * 
	 * @param servletName the name of the requested servlet, as registered 
	 * in web.xml.
	 * @return the StorageDownloadServlet that was created, or {@code null}
	 */
	public static StorageDownloadServlet getInstance(String servletName) {
		return instances.get(servletName);
	}
	
	/**
	 * generates a new encryption key to manage the StorageDownloadServlet
	 * @param algorithm name or the algorithm to be used, example:"AES"
	 * @return a Base64 encoded string holding the key
	 * @throws NoSuchAlgorithmException if the specified algorithm id is unsupported
	 */
	public static String generateKey(String algorithm) throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance(algorithm);
		generator.init(new SecureRandom());
		Key key = generator.generateKey();
		return Base64.encodeBase64String(key.getEncoded());
	}
	
	/**
	 * Used to store information in the pathInfo of the download-links. The content of these
	 * are encrypted.
	 *
	 */
    private static final class FileDownload {
        private final String relativePath;
        private final String contentDisposition;
        private final String mimeType;

        /**
         * Create a new {@code FileDownload}
         *
         * @param relativePath Path of the file.
         * @param mimeType mime type of the file (can be null)
         * @param contentDisposition value of the Content-Disposition header (can be null)
         */
        public FileDownload(String relativePath, String mimeType, String contentDisposition) {
        	if(relativePath == null) {
        		throw new IllegalArgumentException("relativePath can't be null");
        	}
        	
			this.relativePath = relativePath;
			this.contentDisposition = contentDisposition;
			this.mimeType = mimeType;
		}


        public String getRelativePath() {
			return relativePath;
		}

		public String getContentDisposition() {
			return contentDisposition;
		}

		public String getMimeType() {
			return mimeType;
		}

		@Override
		public String toString() {
			return relativePath + " " + mimeType + " " + contentDisposition;
		}
    }

    /**
     * Write the fields of the object to a byte array.
     */
    private static byte[] serialize(FileDownload download) {
    	try {
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	DataOutputStream dos = new DataOutputStream(bos);

	        dos.writeUTF(download.getRelativePath());
	        
	        if(download.getMimeType() != null) {
	        	dos.writeBoolean(true);
	        	dos.writeUTF(download.getMimeType());
	        } else {
	        	dos.writeBoolean(false);
	        }

	        if(download.getContentDisposition() != null) {
		        dos.writeBoolean(true);
	        	dos.writeUTF(download.getContentDisposition());
	        } else {
	        	dos.writeBoolean(false);
	        }

	        return bos.toByteArray();
    	} catch(IOException e) {
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Read a FileDownload from its serialized form.
     */
    private static FileDownload deserialize(byte[] data) {
    	try {
	    	ByteArrayInputStream bis = new ByteArrayInputStream(data);
	    	DataInputStream dis = new DataInputStream(bis);

	        String relativePath = dis.readUTF();

	        String mimeType = null;
	        if(dis.readBoolean()) {
	        	mimeType = dis.readUTF();
	        }

	        String finalName = null;
	        if(dis.readBoolean()) {
	        	finalName = dis.readUTF();
	        }

	        return new FileDownload(relativePath, mimeType, finalName);
    	} catch (IOException e) {
    		throw new RuntimeException(e);
    	}
    }
}
