/*
 * Provides static checks of network reachability: whether the system reports an active connected
 * network, whether a host answers the system ping, and whether a TCP connection to a host and port
 * opens within two seconds. Failures inside isConnect and serverAvailable are logged and read as
 * false.
 */
package com.fennenia.frameworkV3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkManager
{
    public NetworkManager()
    {
    }

    public static boolean isConnect()
    {
        boolean isConnect = false;

        try
        {
            // Reaches the connectivity service through the activity singleton; any exception,
            // including a null activity, is logged and yields false.
            ConnectivityManager cm = (ConnectivityManager)DDMActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null)
            {
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                if(networkinfo != null)
                {
                    // Both the connected flag and the CONNECTED state must hold.
                    isConnect =
                        networkinfo.isConnected() &&
                        networkinfo.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        }
        catch(Exception exception)
        {
            Log.e("NetworkManager error", exception.toString());
        }

        return isConnect;
    }

    public static boolean ping(String ip)
    {
        // Starts as true, so output without a loss figure, or an IOException, counts as reachable.
        boolean alive = true;
        try
        {
            // Sends two echo requests and reads the whole output before parsing it.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 2 " + ip);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char buf[] = new char[4096];
            StringBuffer output = new StringBuffer();
            int i;
            while((i = reader.read(buf)) > 0)
            {
                output.append(buf, 0, i);
            }
            reader.close();
            String result = output.toString();

            i = result.indexOf(" packet loss, time");
            // An index above 10 keeps i - 4 inside the string.
            if(i > 10)
            {
                // Takes the three characters before the percent sign. In '2 received, 0% packet
                // loss, time 1001ms' that is ', 0', and the loop below skips ',' and ' ' to leave
                // '0'; '100% packet loss' gives '100'.
                String temp = result.substring(i - 4, i - 1);
                // skip separators in front of the loss percentage
                int j = 0;
                while(true)
                {
                    char ch = temp.charAt(j);
                    if(ch != ',' && ch != ' ')
                        break;
                    j++;
                }

                int losePercentage = Integer.parseInt(temp.substring(j));
                // With two requests, any loss below 100 percent means at least one reply came
                // back.
                alive = losePercentage < 100;
            }
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }

        return alive;
    }

    public static boolean serverAvailable(String host, short port)
    {
        boolean isConnected = false;

        try
        {
            SocketAddress sockaddr = new InetSocketAddress(host, port);
            int timeoutMs = 2000;
            Socket sock = new Socket();
            // connect blocks for up to 2000 ms; only success sets the result, and any failure,
            // including a timeout or an unknown host, is logged and gives false.
            sock.connect(sockaddr, timeoutMs);
            isConnected = true;
            sock.close();
        }
        catch(Exception exception)
        {
           Log.e("server", exception.toString());
        }

        return isConnected;
    }
}
