/*
 * Posts a game score to a server over HTTP and turns the pipe-separated reply into a score table.
 * The constructor builds the fixed query part from application properties, the platform name and a
 * per-game stamp kept in a record store. fetchScores adds the score, opens the connection, starts
 * run on a worker thread, then polls until run clears busy. run writes the request, reads and
 * splits the reply and fills results. busy, failed, errorMessage, vars and results are shared
 * between the caller and the worker.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreUploader implements Runnable{
	
	public HttpConnection connection;
	
  /**
   * baseParams starts as "&uid=" and the constructor appends the rest; params is baseParams plus
   * the score and total for one request.
   */
  public String url,uid,gid,stamp,platform,params,baseParams,errorMessage;
  public OutputStream outputStream;
  public InputStream inputStream;
  public Thread activeThread, workerThread;
	

  public int count;             
  public String[] vars;
  public String[][] results;
  public boolean failed=false;
  /**
   * Set by fetchScores and cleared by run as its last step; volatile so the polling loop sees the
   * change.
   */
  public volatile boolean busy=false;


	public ScoreUploader(MIDlet midlet)
	{
		connection=null;
		errorMessage="";
		inputStream=null;
		outputStream=null;
		count=0;
		baseParams="&uid=";
	
		url=midlet.getAppProperty("url");
		uid=midlet.getAppProperty("uid");
		gid=midlet.getAppProperty("gid");		
		platform=System.getProperty("microedition.platform");
		
		//retrieve the stored version stamp for this game, or create one from the current time
		RecordStore recordStore=null;
		RecordEnumeration recordEnum;
		byte[] bytes;
		
		
		try
		{
		// If the store holds no record, nextRecordId throws and the catch below creates the stamp
		// from the current time in milliseconds and stores it, so later runs read back the same
		// value.
		recordStore = RecordStore.openRecordStore(gid+"UploadScore", true);
		recordEnum = recordStore.enumerateRecords(null, null, true);
		bytes = recordStore.getRecord(recordEnum.nextRecordId());
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
		DataInputStream in=new DataInputStream(bytesIn);
		stamp=in.readUTF();
                recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
			ByteArrayOutputStream bytesOut=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bytesOut);
			stamp=(new Date().getTime())+"";
			out.writeUTF(stamp);
			out.flush();
			out.close();
			bytes=bytesOut.toByteArray();
			recordStore.addRecord(bytes,0,bytes.length);
			}
			catch (Exception x)
			{
			}
		}
		finally
		{
			try
			{
				if (recordStore!=null)
					recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		
		// Produces a string of the form &uid=U&gid=G&pm=P&vc=S, with each value appended as read,
		// without encoding.
		baseParams+= uid;
		baseParams+= "&gid=";
		baseParams+= gid;
		baseParams+= "&pm=";
		baseParams+= platform;
		baseParams+= "&vc=";
		baseParams+= stamp;	
	}
	
  private void openConnection()
	{
		try
		{
			connection = (HttpConnection)Connector.open(url);
			// Sends a form-encoded POST; run writes the body later.
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
			connection.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		}
		catch (IOException e) {errorMessage="Connection error.\nPlease try again"; failed=true;}
		catch (Exception e) {errorMessage="Connection error.\nPlease try again"; failed=true;}			
	}
	

	/**
	 * Blocks the caller, polling every 500 ms, until run clears busy. results has total+2 rows:
	 * row 0 holds "true" or "false" plus a message, and the rest hold pairs from the reply. For
	 * example, total 3 gives 5 rows.
	 */
	public final String[][] fetchScores(int score, int total) 
	{
		//upload the score on a worker thread and wait until it has filled in the results
		if (!busy)
		{
		// A second call while busy gets the one-row wait message from the else branch instead of
		// starting another worker.
		busy=true;
		count=total;
		params=baseParams+"&sc="+score+"&total="+total;
		results=new String[total+2][2];

		openConnection();

		// activeThread and workerThread are set to the same thread here; run compares them between
		// steps and returns early once they differ.
		workerThread = new Thread(this);
		activeThread = workerThread;
		workerThread.start();	
		
		while(busy)
		{
			try 
			{
				Thread.sleep(500);
			}
			catch(Exception x)
			{}
		}

		}
		else
		{
		results=new String[1][2];
		results[0][0]="false";
		results[0][1]="Connecting. Please wait...";
		}
		
		return results;

	}


	public final void run() 
	{
		String info;

		try
		{
		failed=false;

		//a superseded worker stops without touching the results
		if (activeThread!=workerThread)
			return;

		try
		{
  		// An error writing the body is recorded in errorMessage but does not set failed; the
  		// response code read next decides the outcome.
  		outputStream = ((OutputConnection)(connection)).openOutputStream();				
  		if (params!=null)
  		{
				outputStream.write(params.getBytes());
				System.out.println("url :"+url+": params :"+params+":");
			}
  	}
		catch (IOException e) {errorMessage="No connection available. Try again.";}
		finally{try{if (outputStream!=null){outputStream.close();}}catch (IOException e){}finally{outputStream=null;}}  

	if (activeThread!=workerThread)
		return;

    int responseCode = connection.getResponseCode();
		
		if (activeThread!=workerThread)
			return;

		if (responseCode == HttpConnection.HTTP_OK)
		{
			inputStream=((InputConnection)connection).openInputStream();
			
			if (inputStream!=null)
			{

					try 
					{
                    int ch;
                    StringBuffer b = new StringBuffer();

										if (activeThread!=workerThread)
											return;

                    ch=inputStream.read();
                    while (ch != -1) 
									  {
											// Each byte is appended as one char, so multi-byte
											// characters in the reply are not decoded.
											b.append((char)ch);
											ch=inputStream.read();
                    }

									if (activeThread!=workerThread)
										return;

                    info=b.toString();
                    System.out.println("return :"+info+":");

                    int lim=info.length();
                    // The reply is split on '|' into vars, which starts as all empty strings. For
                    // "1|A|100|B|90", vars[0] is "1", vars[1] is "A", vars[2] is "100", and so on.
                    // A reply with more fields than vars holds throws, and the catch reports it
                    // with the out-of-memory message.
                    vars=new String[(count+3)*2];
                    for (int r=0; r<(count+3)*2; r++) vars[r]="";
                    int x=0;
                    
										for (int r=0; r<lim; r++)
										{
											if (info.charAt(r)!='|')                                                       
                         	vars[x]+=info.charAt(r);
                      else
                         	x++; 
                    }
                    
                    if (activeThread!=workerThread)
                    	return;

                    // A first field of "0" marks a failure reported by the server, with the second
                    // field as the message to show.
                    if (vars[0].equals("0"))
                    {                        	
                    	failed=true;
                    	errorMessage=vars[1];
                  	}

                  if (activeThread!=workerThread)
                  	return;

            	}
            	catch (Exception e)
            	{
            		errorMessage="Out of memory. Close the application and try again.";
            		failed=true;
            	}          	
        	}
        	else
        	{
            errorMessage="Server connection error. Please try again.";
            failed=true;				
        	}

    		}
		else
		{
			errorMessage="Server connection error. Please try again.";
			failed=true;
		}
		}
		catch (IOException e) {errorMessage="Connection error. Please try again"; failed=true;}
		catch (Exception e) {errorMessage="Connection error. Please try again"; failed=true;}
		finally
		{
			try
			{
				// Closes the connection and any stream still open, whatever happened above.
				if (connection != null) {connection.close(); connection = null;}
				if (inputStream!=null) {inputStream.close(); inputStream = null;}
				if (outputStream!=null){outputStream.close(); outputStream=null;}
			}
			catch (Exception e)
			{
			}
		}
	
	
		if (!failed)
		{
			results[0][0]= "true";
			results[0][1]= "";
			
			// Rows 1 to count+1 take the pairs (vars[2p+1], vars[2p+2]); with count 2 they read
			// fields 1-2, 3-4 and 5-6. Fields the reply lacked stay empty strings.
			for (int p=0; p<count+1; p++)
			{
				
					try
					{
					results[p+1][0] = vars[(p*2)+1];
					results[p+1][1] = vars[(p*2)+2];
		
					}
					catch (Exception e)
					{
					results[p+1][0] = "-";
					results[p+1][1] = "0";
					}
			}
		}
		else
		{
			results[0][0]= "false";
			results[0][1]= errorMessage;
		}
		
		// Cleared only after results is filled, so fetchScores returns a complete table.
		busy=false;
		
	}
	
}
