/*
 * Decides whether an application suite needs an upgrade and, when asked, downloads a descriptor
 * and archive and feeds them to the platform installer. checkUpgrade compares the installed
 * versions that findVersion reports for two entry-point classes; only when both exist and match
 * does it query an upgrade server, using a URL from buildUrl, through fetchLocation, which returns
 * a redirect target. installHs builds the second query URL, resolves its redirect the same way and
 * passes the target to installSuite. The static fields carry results between calls, so
 * checkUpgrade sets mainUrl, which installHs only prints. connectMode 0 disables networking, 1
 * connects directly, and any other value routes each request through gateway() with the real host
 * in an X-online-Host header.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.Installer;
import com.sonyericsson.farm.KxMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class UpgradeChecker {

        /**
         * Sent as User-Agent on every request in both direct and gateway mode.
         */
        private static String userAgent = "Profile/MIDP-2.1 Configuration/CLDC-1.1";
        /**
         * Redirect target found by the last checkUpgrade that reached the network, or null when
         * none came back.
         */
        private static String mainUrl = null;
        /**
         * Versions read by the last checkUpgrade; either is null when no installed application has
         * the matching entry point or it lacks a MIDlet-Version attribute.
         */
        private static String mainVersion = null;
        /**
         * Query URL built by the last installHs call.
         */
        private static String hsUrl = null;
        private static String hsVersion = null;

        /**
         * The WAP gateway as host:port: 10.0.0.172:80 unless the system property kx.gateway
         * names another.
         */
        private static String gateway()
        {
                String str = System.getProperty("kx.gateway");
                return str == null ? "10.0.0.172:80" : str;
        }

        /**
         * Walks every installed application and every entry point, returning the MIDlet-Version
         * attribute of the first application with an entry point whose class name matches the
         * chosen one; main true selects the KxMIDlet class, false the KxHSMIDlet class. Returns
         * null when no match is found, so callers treat null as not installed.
         */
        private static String findVersion(boolean main)
        {
                ApplicationManager manager = ApplicationManager.getApplicationManager();
                Application[] applications = manager.getApplications();

                for (int i = 0; i < applications.length; i++)
                {
                        String className;
                        if (main)
                        {
                                className = "com.sonyericsson.kx.KxMIDlet";
                        }else{
                                className = "com.sonyericsson.kx.KxHSMIDlet";
                        }

                        Application.EntryPoint[] entryPoints = applications[i].getEntryPoints();
                        for (int j = 0; j < entryPoints.length; j++)
                        {
                                if (!className.equals(entryPoints[j].className))
                                        continue;
                                return applications[i].getProperty("MIDlet-Version");
                        }
                }

                return null;
        }

        /**
         * Finds the first installed application with a KxHSMIDlet entry point and reports whether
         * it is running; the main argument does not change which class is searched, and false is
         * returned when none is installed.
         */
        public static boolean isHsStarted(boolean main)
        {
                ApplicationManager manager = ApplicationManager.getApplicationManager();
                Application[] applications = manager.getApplications();

                for (int i = 0; i < applications.length; i++)
                {
                      String className = "com.sonyericsson.kx.KxHSMIDlet";

                     Application.EntryPoint[] entryPoints = applications[i].getEntryPoints();

                      for (int j = 0; j < entryPoints.length; j++)
                       {
                           if (!className.equals(entryPoints[j].className))
                                continue;
                           return applications[i].isStarted();
                       }
                  }

                return false;
        }

/**
 * Returns true when an upgrade should proceed. With versions "1.2" and "1.3", or either missing,
 * it returns true at once without any network traffic; with both "1.2" it builds the main query
 * URL and returns true only if some attempt yields a redirect Location.
 */
public static boolean checkUpgrade(MIDlet midlet, int connectMode)
{
	 if(connectMode==0)
	 {
		 return false;
	 }
	 
	 mainVersion=findVersion(true);
	 hsVersion= findVersion(false);
	 
	 System.out.println("Main Version:"+mainVersion);
	 System.out.println("HS Version:"+hsVersion);
	 
	 // A suite that is not installed counts as needing an upgrade.
	 if ((mainVersion == null) || (hsVersion == null)) {
		 	return true;
	 }

	 if (!hsVersion.equals(mainVersion)) {
			return true;
	 }
	 
     mainUrl = buildUrl(midlet, true);
     
     if ((mainUrl == null) || (mainUrl.length() == 0)) 
     {
         return false;
     }
     
     // Up to three attempts; fetchLocation yields null for a non-redirect status or any exception,
     // and each null triggers the next try.
     String location = fetchLocation(mainUrl, connectMode);
     if (location == null) {
         location = fetchLocation(mainUrl, connectMode);
     }

     if (location == null) {
         location = fetchLocation(mainUrl, connectMode);
     }
     // The resolved target replaces the query URL, so mainUrl stays null after three failures.
     mainUrl = location;

     if (mainUrl == null) {
         return false;
     }
     
	return true;
}

/**
 * Resolves the hs query URL to a redirect target with up to three tries, then tries installSuite
 * on it up to three times; false comes back as soon as resolution fails or after the third failed
 * install. intCheckNumber is not read here.
 */
public static boolean installHs(int intCheckNumber,MIDlet midlet, int connectMode) {
	 hsUrl = buildUrl(midlet, false);
	 boolean installed =false;
	 String location = null;
	    if (KxMIDlet.Debug) {
	          System.out.println("Main URL:" + mainUrl);
	          System.out.println("HS URL:" + hsUrl);
	       }

	       if (hsUrl == null)
	         return installed;
	       
	       location = fetchLocation(hsUrl, connectMode);
	       if (location == null) {
	         location = fetchLocation(hsUrl, connectMode);
	       }

	       if (location == null) {
	         location = fetchLocation(hsUrl, connectMode);
	       }

	       if (location == null) {
	         return installed;
	       }

	       // Each installSuite attempt starts over, downloading both files again and requesting a
	       // fresh installer.
	       installed = installSuite(location, connectMode);
	       if (!installed) {
	         installed = installSuite(location, connectMode);
	       }

	       if (!installed) {
	         installed = installSuite(location, connectMode);
	       }

	return installed;
}


/**
 * Builds baseUrl?ver=V&kxopt=main|hs&model=M&plt=P. The base comes from the KXUpgradeURL
 * application property, falling back to a fixed address when it is absent or empty; V is left
 * empty when the suite is not installed. For example a platform "X1/R1A" and version "1.2" give
 * ver=1.2&kxopt=main&model=X1 followed by the Java platform property or its default.
 */
private static String buildUrl(MIDlet midlet, boolean main)
{
    StringBuffer url = new StringBuffer();

    String baseUrl = midlet.getAppProperty("KXUpgradeURL");
    url.append((baseUrl == null) || (baseUrl.length() == 0) ? 
            "http://m.upgrade.example/client" : baseUrl);
    url.append('?');

    url.append("ver=");

    if (main)
    {
        String version = findVersion(true);
        if (version != null) url.append(version); 
    }else{
        String version = findVersion(false);
        if (version != null) url.append(version);
    }

    if (main)
        url.append("&kxopt=main");
    else
        url.append("&kxopt=hs");

    url.append("&model=");

    String platform = System.getProperty("microedition.platform");
    String model;
    int slash;
    // The slash must sit after at least one character; "/R1", or a platform with no slash, falls
    // back to the default model.
    if ((platform != null) && (((slash = platform.indexOf("/")) > 0)))
    {
        model = platform.substring(0, slash);
    }else{
        model = "Norika";
    }
    url.append(model);

    url.append("&plt=");

    String javaPlatform = System.getProperty("com.sonyericsson.java.platform");
    url.append(javaPlatform == null ? "JP-8.4.2" : javaPlatform);

    return url.toString();
}

/**
 * Issues one GET and returns the Location header only for status 301, 302 or 307; any other
 * status, connectMode 0, or any exception yields null.
 */
private static String fetchLocation(String url, int connectMode)
{
    String location = null;

    if (connectMode == 0)
    {
        return location;
    }
    boolean viaGateway;
    if (connectMode == 1)
        viaGateway = false;
    else
        viaGateway = true;

    String host = null;
    if (viaGateway)
    {
        // go through the WAP gateway and name the real host in X-online-Host
          host = HttpClient.substringBetween(url, "http://", "/");
        // A host with no explicit port gets ":80" so X-online-Host always carries host:port, e.g.
        // "a.example" becomes "a.example:80".
        if (host.indexOf(":") < 0)
        {
            host = host + ":80";
        }
        // The request itself now targets the gateway address, with the rest of the URL taken from
        // HttpClient.substringAfter.
        url = "http://" + gateway() + "/" + HttpClient.substringAfter(url, "/", 10);

    }
    HttpConnection connection = null;
    OutputStream out = null;
    InputStream in = null;

    try
    {
          connection = HttpConnector.open(url);
        if (viaGateway)
        {
                  connection.setRequestProperty("User-Agent", userAgent);
                  connection.setRequestProperty("X-online-Host", host);
                  connection.setRequestProperty("Accept", "*/*");
        }
        else
        {
                  connection.setRequestProperty("User-Agent", userAgent);
        }

        // Under MIDP the request properties and method must be set before the connection leaves
        // its setup state, which opening the input stream or reading the response code causes.
        connection.setRequestMethod("GET");

        out = connection.openOutputStream();
        out.flush();

        in = connection.openInputStream();

        int status = connection.getResponseCode();
        System.out.println("HTTP status code:" + status);

        // only a redirect yields a location
        if (status == 307 || status == 301 || status == 302) {
            location = connection.getHeaderField("Location");
            closeQuietly(connection, in, out);

            if (location != null) location.length();
        }

    }
    catch (Exception e)
    {
    }
    finally
    {
         closeQuietly(connection, in, out);
    }

    return location;
}

/**
 * Closes input, output and connection in that order, skipping nulls; each close has its own catch,
 * so one failure does not stop the rest.
 */
private static void closeQuietly(HttpConnection connection, InputStream in, OutputStream out)
{
    if (in != null)
        try
        {
            in.close();
        }
        catch (Exception e)
        {
        }
    if (out != null)
        try
        {
            out.close();
        }
        catch (Exception e)
        {
        }
    if (connection != null)
        try
        {
              connection.close();
        }
        catch (Exception e)
        {
        }
}

private static String fileName(String url)
{
   return url.substring(url.lastIndexOf('/') + 1);
}

/**
 * A length of 0 means unknown: bytes are copied one at a time until end of stream. Otherwise
 * chunks of at most 1024 bytes are requested until length bytes arrive or the stream ends, so 2500
 * is read as 1024, 1024 and 452. Read errors are swallowed, and out is flushed and closed either
 * way, so the caller must not write to it afterwards.
 */
private static void copyStream(InputStream in, OutputStream out, int length)
    throws IOException
{
    if (length == 0)
    {
        try
        {
            int b;
            while ((b = in.read()) != -1)
            {
                length++;
                out.write(b);
            }
        } catch (Exception e)
        {
        }
        System.out.println("nLen=" + length);
    }
    else
    {
        byte[] buffer = new byte[1024];
        int pos = 0;

        try
        {
            do
            {
                int count;
                if ((count = in.read(buffer, 0, length - pos > 1024 ? 1024 : length - pos)) == -1) {
                    break;
                }
                if (count > 0)
                    out.write(buffer, 0, count);
                pos += count;
            } while (pos < length);
        } 
        catch (Exception e)
        {
        }
        System.out.println("nPos=" + pos);
    }

    out.flush();

    out.close();
    System.out.println("nLen=" + length);
}

private static boolean installSuite(String url, int connectMode)
{
    String jarUrl = null;
    String jadUrl = null;

    HttpConnection jadConnection = null;

    HttpConnection jarConnection = null;

    InputStream jadIn = null;
    InputStream jarIn = null;

    OutputStream jadOut = null;
    OutputStream jarOut = null;

    boolean installed = false;

    if (url == null)
    {
        return false;
    }

    String name;
    if (url.endsWith("jad")) {
        jadUrl= url;
        jarUrl=url.substring(0, url.length() - 4) + ".jar";
    }else {
        if (!url.endsWith("jar"))
        {
            return false;
        }

        jarUrl = url;
        jadUrl=url.substring(0, url.length() - 4) + ".jad";
       
    }

    System.out.println(jarUrl);
    System.out.println(jadUrl);

    boolean viaGateway;
    // connectMode is checked only after the URL pair is derived, so a bad ending returns false
    // even when networking is off.
    if (connectMode == 0)
        return false;
    if (connectMode == 1)
        viaGateway = false;
    else {
        viaGateway = true;
    }
    String host = "";
    if (viaGateway)
    {
        // go through the WAP gateway and name the real host in X-online-Host
        host = HttpClient.substringBetween(jarUrl, "http://", "/");
        // The host is taken from the archive URL and sent in X-online-Host for both requests.
        if (host.indexOf(":") < 0)
        {
            host = host + ":80";
        }
        
        
        jadUrl = "http://" + gateway() + "/" + HttpClient.substringAfter(jadUrl, "/", 10);
        jarUrl = "http://" + gateway() + "/" + HttpClient.substringAfter(jarUrl, "/", 10);

    }

    try
    {
        jadConnection = HttpConnector.open(jadUrl);
        if (viaGateway)
        {
            jadConnection.setRequestProperty("User-Agent", userAgent);
            jadConnection.setRequestProperty("X-online-Host", host);
            jadConnection.setRequestProperty("Accept", "*/*");
        }
        else
        {
            jadConnection.setRequestProperty("User-Agent", userAgent);
        }

        jadConnection.setRequestMethod("GET");

        jadOut = jadConnection.openOutputStream();
        jadOut.flush();

        jadIn = jadConnection.openInputStream();

        int status = jadConnection.getResponseCode();

        System.out.println("Open Installer");
        // The installer is obtained before the status is checked, so a non-200 descriptor still
        // proceeds to the archive request and installer.start().
        Installer installer = ApplicationManager.getApplicationManager().getInstaller(true);

        System.out.println("Open Installer ok");

        if (status == 200)
        {
            String contentLength = null;

            int length = 0;
            // The header is looked up in two spellings of its name.
            if ((contentLength = jadConnection.getHeaderField("Content-Length")) == null)
            {
                contentLength = jadConnection.getHeaderField("Content-length");
            }

            // A missing, empty or unparsable Content-Length leaves length 0, which makes
            // copyStream read to end of stream.
            try
            {
                if ((contentLength != null) && (contentLength.length() != 0)) {
                    contentLength = contentLength.trim();

                    length = Integer.parseInt(contentLength);
                }
            }
            catch (Exception e)
            {
                System.out.println("Content-Length:" + contentLength);
                length = 0;
            }
            System.out.println("Feed jad into installer:" + length);
            // The name comes from the URL actually requested, which in gateway mode is the
            // rewritten one.
            name = fileName(jadUrl);
            copyStream(jadIn, installer.addJad(name), length);

            System.out.println("Feed jad into installer OK");

        }

        jarConnection = HttpConnector.open(jarUrl);
        if (viaGateway)
        {
            jarConnection.setRequestProperty("User-Agent", userAgent);
            jarConnection.setRequestProperty("X-online-Host", host);
            jarConnection.setRequestProperty("Accept", "*/*");
        }
        else
        {
            jarConnection.setRequestProperty("User-Agent", userAgent);
        }

        jarConnection.setRequestMethod("GET");

        jarOut = jarConnection.openOutputStream();
        jarOut.flush();

        jarIn = jarConnection.openInputStream();

        status = jarConnection.getResponseCode();

        if (status == 200)
        {
            String contentLength = null;

            int length = 0;
            if ((contentLength = jarConnection.getHeaderField("Content-Length")) == null)
            {
                contentLength = jarConnection.getHeaderField("Content-length");
            }

            try
            {
                if ((contentLength != null) && (contentLength.length() != 0)) {
                    contentLength = contentLength.trim();
                    length = Integer.parseInt(contentLength);
                }
            }
            catch (Exception e)
            {
                System.out.println("Content-Length:" + contentLength);
                length = 0;
            }
            System.out.println("Feed jar into installer:" + length);
            name = fileName(jarUrl);
            copyStream(jarIn, installer.addJar(name), length);

            System.out.println("Feed jar into installer OK");

        }

        // An inner try so an install failure prints its message; network and stream errors reach
        // the outer catch, which also yields false.
        try
        {
            System.out.println("start installer");
            installer.start();
            System.out.println("Installed");
            installed = true;
        }
        catch (Exception e)
        {
            System.out.println("install app failed:" + e.getMessage());
            System.out.println("install app failed:" + e.toString());
            installed = false;
        }

    }
    catch (Exception e)
    {
        installed = false;
    } finally {
        // Each of the six resources is closed independently and only if it was opened, whatever
        // stage failed.
        if (jadOut != null)
            try
            {
                jadOut.close();
            }
            catch (Exception e)
            {
            }
        if (jadIn != null)
            try
            {
                jadIn.close();
            }
            catch (Exception e)
            {
            }
        if (jadConnection != null)
            try
            {
                jadConnection.close();
            }
            catch (Exception e)
            {
            }
        if (jarOut != null)
            try
            {
                jarOut.close();
            }
            catch (Exception e)
            {
            }
        if (jarIn != null)
            try
            {
                jarIn.close();
            }
            catch (Exception e)
            {
            }
        if (jarConnection != null)
            try
            {
                jarConnection.close();
            }
            catch (Exception e)
            {
            }
    }

    return installed;
}
}
