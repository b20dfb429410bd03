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

        private static String userAgent = "Profile/MIDP-2.1 Configuration/CLDC-1.1";
        private static String mainUrl = null;
        private static String mainVersion = null;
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

        private static String findVersion(boolean paramBoolean)
        {
                ApplicationManager localApplicationManager = ApplicationManager.getApplicationManager();
                Application[] arrayOfApplication = localApplicationManager.getApplications();

                for (int i = 0; i < arrayOfApplication.length; i++)
                {
                        String str2;
                        if (paramBoolean)
                        {
                                str2 = "com.sonyericsson.kx.KxMIDlet";
                        }else{
                                str2 = "com.sonyericsson.kx.KxHSMIDlet";
                        }

                        Application.EntryPoint[] arrayOfEntryPoint = arrayOfApplication[i].getEntryPoints();
                        for (int j = 0; j < arrayOfEntryPoint.length; j++)
                        {
                                if (!str2.equals(arrayOfEntryPoint[j].className))
                                        continue;
                                String str1 = "MIDlet-Version";

                                return arrayOfApplication[i].getProperty(str1);
                        }
                }

                return null;
        }

        public static boolean isHsStarted(boolean main)
        {
                ApplicationManager localApplicationManager = ApplicationManager.getApplicationManager();
                Application[] arrayOfApplication = localApplicationManager.getApplications();

                for (int i = 0; i < arrayOfApplication.length; i++)
                {
                      String str2 = "com.sonyericsson.kx.KxHSMIDlet";

                     Application.EntryPoint[] arrayOfEntryPoint = arrayOfApplication[i].getEntryPoints();

                      for (int j = 0; j < arrayOfEntryPoint.length; j++)
                       {
                           if (!str2.equals(arrayOfEntryPoint[j].className))
                                continue;
                           return arrayOfApplication[i].isStarted();
                       }
                  }

                return false;
        }

public static boolean checkUpgrade(MIDlet localKxMIDlet, int intCheckNumber)
{
	 if(intCheckNumber==0)
	 {
		 return false;
	 }
	 
	 mainVersion=findVersion(true);
	 hsVersion= findVersion(false);
	 
	 System.out.println("Main Version:"+mainVersion);
	 System.out.println("HS Version:"+hsVersion);
	 
	 if ((mainVersion == null) || (hsVersion == null)) {
		 	return true;
	 }

	 if (!hsVersion.equals(mainVersion)) {
			return true;
	 }
	 
     mainUrl = buildUrl(localKxMIDlet, true);
     
     if ((mainUrl == null) || (mainUrl.length() == 0)) 
     {
         return false;
     }
     
     String location = fetchLocation(mainUrl, intCheckNumber);
     if (location == null) {
         location = fetchLocation(mainUrl, intCheckNumber);
     }

     if (location == null) {
         location = fetchLocation(mainUrl, intCheckNumber);
     }
     mainUrl = location;

     if (mainUrl == null) {
         return false;
     }
     
	return true;
}

public static boolean installHs(int intCheckNumber,MIDlet midlet, int intCheckNumber2) {
	 hsUrl = buildUrl(midlet, false);
	 boolean mIsInstallDone =false;
	 String str = null;
	    if (KxMIDlet.Debug) {
	          System.out.println("Main URL:" + mainUrl);
	          System.out.println("HS URL:" + hsUrl);
	       }

	       if (hsUrl == null)
	         return mIsInstallDone;
	       
	       str = fetchLocation(hsUrl, intCheckNumber2);
	       if (str == null) {
	         str = fetchLocation(hsUrl, intCheckNumber2);
	       }

	       if (str == null) {
	         str = fetchLocation(hsUrl, intCheckNumber2);
	       }

	       if (str == null) {
	         return mIsInstallDone;
	       }

	       mIsInstallDone = installSuite(str, intCheckNumber2);
	       if (!mIsInstallDone) {
	         mIsInstallDone = installSuite(str, intCheckNumber2);
	       }

	       if (!mIsInstallDone) {
	         mIsInstallDone = installSuite(str, intCheckNumber2);
	       }

	return mIsInstallDone;
}


private static String buildUrl(MIDlet paramKxMIDlet, boolean paramBoolean)
{
    StringBuffer localStringBuffer = new StringBuffer();

    String str1 = paramKxMIDlet.getAppProperty("KXUpgradeURL");
    localStringBuffer.append((str1 == null) || (str1.length() == 0) ? 
            "http://m.upgrade.example/client" : str1);
    localStringBuffer.append('?');

    localStringBuffer.append("ver=");

    if (paramBoolean)
    {
        String str4 = findVersion(true);
        if (str4 != null) localStringBuffer.append(str4); 
    }else{
        String str4 = findVersion(false);
        if (str4 != null) localStringBuffer.append(str4);
    }

    if (paramBoolean)
        localStringBuffer.append("&kxopt=main");
    else
        localStringBuffer.append("&kxopt=hs");

    localStringBuffer.append("&model=");

    String str2 = System.getProperty("microedition.platform");
    String str3;
    int k;
    if ((str2 != null) && (((k = str2.indexOf("/")) > 0)))
    {
        str3 = str2.substring(0, k);
    }else{
        str3 = "Norika";
    }
    localStringBuffer.append(str3);

    localStringBuffer.append("&plt=");

    str3 = System.getProperty("com.sonyericsson.java.platform");
    localStringBuffer.append(str3 == null ? "JP-8.4.2" : str3);

    String str5 = localStringBuffer.toString();

    return str5;
}

private static String fetchLocation(String paramString, int paramInt)
{
    String str1 = null;

    if (paramInt == 0)
    {
        return str1;
    }
    boolean bool;
    if (paramInt == 1)
        bool = false;
    else
        bool = true;

    String str2 = null;
    if (bool)
    {
        // go through the WAP gateway and name the real host in X-online-Host
          str2 = HttpClient.substringBetween(paramString, "http://", "/");
        if (str2.indexOf(":") < 0)
        {
            str2 = str2 + ":80";
        }
        paramString = "http://" + gateway() + "/" + HttpClient.substringAfter(paramString, "/", 10);

    }
    HttpConnection localHttpConnection = null;
    OutputStream localOutputStream = null;
    InputStream localInputStream = null;

    try
    {
          localHttpConnection = HttpConnector.open(paramString);
        if (bool)
        {
                  localHttpConnection.setRequestProperty("User-Agent", userAgent);
                  localHttpConnection.setRequestProperty("X-online-Host", str2);
                  localHttpConnection.setRequestProperty("Accept", "*/*");
        }
        else
        {
                  localHttpConnection.setRequestProperty("User-Agent", userAgent);
        }

        localHttpConnection.setRequestMethod("GET");

        localOutputStream = localHttpConnection.openOutputStream();
        localOutputStream.flush();

        localInputStream = localHttpConnection.openInputStream();

        int i = localHttpConnection.getResponseCode();
        System.out.println("HTTP status code:" + i);

        // only a redirect yields a location
        if (i == 307 || i == 301 || i == 302) {
            str1 = localHttpConnection.getHeaderField("Location");
            closeQuietly(localHttpConnection, localInputStream, localOutputStream);

            if (str1 != null) str1.length();
        }

    }
    catch (Exception localException)
    {
    }
    finally
    {
         closeQuietly(localHttpConnection, localInputStream, localOutputStream);
    }

    return str1;
}

private static void closeQuietly(HttpConnection paramHttpConnection, InputStream paramInputStream, OutputStream paramOutputStream)
{
    if (paramInputStream != null)
        try
        {
            paramInputStream.close();
        }
        catch (Exception localException1)
        {
        }
    if (paramOutputStream != null)
        try
        {
            paramOutputStream.close();
        }
        catch (Exception localException2)
        {
        }
    if (paramHttpConnection != null)
        try
        {
              paramHttpConnection.close();
        }
        catch (Exception localException3)
        {
        }
}

private static String fileName(String paramString)
{
   return paramString.substring(paramString.lastIndexOf(47) + 1);
}

private static void copyStream(InputStream paramInputStream, OutputStream paramOutputStream, int paramInt)
    throws IOException
{
    if (paramInt == 0)
    {
        try
        {
            int j;
            while ((j = paramInputStream.read()) != -1)
            {
                paramInt++;
                paramOutputStream.write(j);
            }
        } catch (Exception localException1)
        {
        }
        System.out.println("nLen=" + paramInt);
    }
    else
    {
        byte[] arrayOfByte = new byte[1024];
        int i = 0;

        try
        {
            do
            {
                int k;
                if ((k = paramInputStream.read(arrayOfByte, 0, paramInt - i > 1024 ? 1024 : paramInt - i)) == -1) {
                    break;
                }
                if (k > 0)
                    paramOutputStream.write(arrayOfByte, 0, k);
                i += k;
            } while (i < paramInt);
        } 
        catch (Exception localException2)
        {
        }
        System.out.println("nPos=" + i);
    }

    paramOutputStream.flush();

    paramOutputStream.close();
    System.out.println("nLen=" + paramInt);
}

private static boolean installSuite(String paramString, int paramInt)
{
    Object localObject1 = null;
    Object localObject2 = null;

    HttpConnection localHttpConnection1 = null;

    HttpConnection localHttpConnection2 = null;

    InputStream localInputStream1 = null;
    InputStream localInputStream2 = null;

    OutputStream localOutputStream1 = null;
    OutputStream localOutputStream2 = null;

    boolean installed = false;

    if (paramString == null)
    {
        return false;
    }

    String str;
    if (paramString.endsWith("jad")) {
        localObject2= paramString;
        localObject1=paramString.substring(0, paramString.length() - 4) + ".jar";
    }else {
        if (!paramString.endsWith("jar"))
        {
            return false;
        }

        localObject1 = paramString;
        localObject2=paramString.substring(0, paramString.length() - 4) + ".jad";
       
    }

    System.out.println((String)localObject1);
    System.out.println((String)localObject2);

    boolean bool;
    if (paramInt == 0)
        return false;
    if (paramInt == 1)
        bool = false;
    else {
        bool = true;
    }
    String str2 = "";
    if (bool)
    {
        // go through the WAP gateway and name the real host in X-online-Host
        str2 = HttpClient.substringBetween((String)localObject1, "http://", "/");
        if (str2.indexOf(":") < 0)
        {
            str2 = str2 + ":80";
        }
        
        
        localObject2 = "http://" + gateway() + "/" + HttpClient.substringAfter((String)localObject2, "/", 10);
        localObject1 = "http://" + gateway() + "/" + HttpClient.substringAfter((String)localObject1, "/", 10);

    }

    try
    {
        localHttpConnection1 = HttpConnector.open((String)localObject2);
        if (bool)
        {
            localHttpConnection1.setRequestProperty("User-Agent", userAgent);
            localHttpConnection1.setRequestProperty("X-online-Host", str2);
            localHttpConnection1.setRequestProperty("Accept", "*/*");
        }
        else
        {
            localHttpConnection1.setRequestProperty("User-Agent", userAgent);
        }

        localHttpConnection1.setRequestMethod("GET");

        localOutputStream1 = localHttpConnection1.openOutputStream();
        localOutputStream1.flush();

        localInputStream1 = localHttpConnection1.openInputStream();

        int j = localHttpConnection1.getResponseCode();

        System.out.println("Open Installer");
        Installer localInstaller = ApplicationManager.getApplicationManager().getInstaller(true);

        System.out.println("Open Installer ok");

        if (j == 200)
        {
            String str5 = null;

            int m = 0;
            if ((str5 = localHttpConnection1.getHeaderField("Content-Length")) == null)
            {
                str5 = localHttpConnection1.getHeaderField("Content-length");
            }

            try
            {
                if ((str5 != null) && (str5.length() != 0)) {
                    str5 = str5.trim();

                    m = Integer.parseInt(str5);
                }
            }
            catch (Exception localException2)
            {
                System.out.println("Content-Length:" + str5);
                m = 0;
            }
            System.out.println("Feed jad into installer:" + m);
            str = fileName((String)localObject2);
            copyStream(localInputStream1, localInstaller.addJad(str), m);

            System.out.println("Feed jad into installer OK");

        }

        localHttpConnection2 = HttpConnector.open((String)localObject1);
        if (bool)
        {
            localHttpConnection2.setRequestProperty("User-Agent", userAgent);
            localHttpConnection2.setRequestProperty("X-online-Host", str2);
            localHttpConnection2.setRequestProperty("Accept", "*/*");
        }
        else
        {
            localHttpConnection2.setRequestProperty("User-Agent", userAgent);
        }

        localHttpConnection2.setRequestMethod("GET");

        localOutputStream2 = localHttpConnection2.openOutputStream();
        localOutputStream2.flush();

        localInputStream2 = localHttpConnection2.openInputStream();

        j = localHttpConnection2.getResponseCode();

        if (j == 200)
        {
            String str6 = null;

            int m = 0;
            if ((str6 = localHttpConnection2.getHeaderField("Content-Length")) == null)
            {
                str6 = localHttpConnection2.getHeaderField("Content-length");
            }

            try
            {
                if ((str6 != null) && (str6.length() != 0)) {
                    str6 = str6.trim();
                    m = Integer.parseInt(str6);
                }
            }
            catch (Exception localException5)
            {
                System.out.println("Content-Length:" + str6);
                m = 0;
            }
            System.out.println("Feed jar into installer:" + m);
            str = fileName((String)localObject1);
            copyStream(localInputStream2, localInstaller.addJar(str), m);

            System.out.println("Feed jar into installer OK");

        }

        try
        {
            System.out.println("start installer");
            localInstaller.start();
            System.out.println("Installed");
            installed = true;
        }
        catch (Exception localException9)
        {
            System.out.println("install app failed:" + localException9.getMessage());
            System.out.println("install app failed:" + localException9.toString());
            installed = false;
        }

    }
    catch (Exception localException10)
    {
        installed = false;
    } finally {
        if (localOutputStream1 != null)
            try
            {
                localOutputStream1.close();
            }
            catch (Exception localException11)
            {
            }
        if (localInputStream1 != null)
            try
            {
                localInputStream1.close();
            }
            catch (Exception localException12)
            {
            }
        if (localHttpConnection1 != null)
            try
            {
                localHttpConnection1.close();
            }
            catch (Exception localException13)
            {
            }
        if (localOutputStream2 != null)
            try
            {
                localOutputStream2.close();
            }
            catch (Exception localException14)
            {
            }
        if (localInputStream2 != null)
            try
            {
                localInputStream2.close();
            }
            catch (Exception localException15)
            {
            }
        if (localHttpConnection2 != null)
            try
            {
                localHttpConnection2.close();
            }
            catch (Exception localException16)
            {
            }
    }

    return installed;
}
}
