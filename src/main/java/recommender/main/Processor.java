package recommender.main;

import com.google.code.externalsorting.ExternalSort;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns raw play logs into one rating per user and song, the user's share of their own plays.
 */
class Processor {
	
/**
 * Class responsible for
 * merge - external sort - process of log files
 * and create the ratings.csv file 
 * depending on the frequency of listening each song for each user
 * 
 */
	private boolean print;
	
	public Processor(boolean print){
		this.print=print;
	}
	
	
	/**
	 * concat, external sort and process the log files
	 * and create the ratings file
	 * @param folderPath the path to the folder with logs
	 * @param workspacePath the path to the folder for ratings.csv
	 */
	public void processLogs(String folderPath,String workspacePath){
		if(print)
			System.out.println("Concatenating...");
		concatLogs(folderPath,workspacePath);
		if(print)System.out.println("Done!\nSorting...");
		try {
			// Sorting puts every line of the same user and song next to each other, which the run
			// counting in process relies on.
			ExternalSort.sort(new File(workspacePath+"/allLogs"), new File(workspacePath+"/allLogsSorted"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(print)System.out.println("Done!\nProcessing...");
		process(folderPath,workspacePath);
		if(print)System.out.println("Done!\nRatings are successfully created!");
	}
	
	
	/**
	 * merge the logs together in one file
	 * ignoring the logs starting with allLogs and ratings
	 * in case they exist in the folder
	 * also ignoring the logs with uid=999
	 * @param folderPath the path to the folder with logs
	 * @param workspacePath the path to the folder for allLogs
	 */
	private void concatLogs(String folderPath,String workspacePath){
		BufferedReader br=null;
		String line;
		BufferedWriter bw=null;
		ArrayList<File> dirs=new ArrayList<File>();
        try {
            File folder=new File(folderPath);
            dirs.add(folder);
            bw=new BufferedWriter(new FileWriter(workspacePath+"/allLogs"));
            // An index loop, not an iterator, because subfolders are appended to dirs while it is
            // walked, so the whole tree is read breadth-first.
            for (int j=0; j<dirs.size(); j++) {
                File res[] = dirs.get(j).listFiles();
                if (res == null) throw new IOException(dirs.get(j)+" is not a readable folder");
                for (int i=0; i<res.length; i++)
                    if (res[i].isDirectory()) {
                    	dirs.add(res[i]);
                    }
                    else {
                    	// These are the workspace outputs; skipping them stops a workspace placed
                    	// inside the log folder from reading back its own files.
                    	if(!res[i].getName().startsWith("allLogs") && !res[i].getName().startsWith("ratings")){
                    		br =new BufferedReader(new FileReader(res[i].getAbsolutePath()));
                        	if(print)System.out.println(res[i].getName());
                    		while((line = br.readLine()) != null) {
                    			// Only the first two comma fields are kept, user then song,
                    			// written space-separated to match the split in process. A line with
                    			// fewer fields, such as a blank one, is skipped.
                    			String data[]=line.split(",");
                    			if (data.length<2 || data[0].equals("999"))continue;
                    			bw.write(data[0]+" "+data[1]+"\n");
                        	}
                    		br.close();
                    	}
                    }
            }
        }
        catch (IOException e) {
                e.printStackTrace();
        }
        finally {
        	try {
				if (br != null)br.close();
				if (bw != null)bw.close();
        	} 
        	catch (IOException ex) {
				ex.printStackTrace();
        	}
        }
		
		
		
	}
	
	
	/**
	 * take the sorted allLogs file
	 * and depending on the frequency of listening each song for each user
	 * create the ratings 
	 * 1/total frequency of listening of user given the number of total
	 * times a user has listened to this song.
	 * ratings range from 0 to 1
	 * @param folderPath the path to the folder with logs
	 * @param workspacePath the path to the folder for allLogsSorted and ratings.csv
	 */
	private void process(String folderPath,String workspacePath){
		int tmpCount=0;
		float totalCount=0;
		String line,prev_user="",prev_song="";
		List<Integer> count=new ArrayList<Integer>();
		List<String> song=new ArrayList<String>();
		BufferedReader br=null;
		BufferedWriter bw=null;
		try {
			br =new BufferedReader(new FileReader(workspacePath+"/allLogsSorted"));
			bw=new BufferedWriter(new FileWriter(workspacePath+"/ratings.csv"));
			while((line = br.readLine()) != null) {
				String[] data=line.split(" ");
				// A repeat of the same user and song extends the current play count.
				if(prev_song.equals(data[1]) && prev_user.equals(data[0])){
					tmpCount++;
					totalCount++;
					continue;
				}
				// prev_user is empty only before the first line, when there is nothing to flush
				// yet.
				if(!prev_user.equals("")){
					song.add(prev_song);
					count.add(tmpCount);
					// On a new user, each song's plays are divided by that user's total, so a
					// user's ratings sum to 1. Plays A, A, B give A 0.6667 and B 0.3333.
					if(!prev_user.equals(data[0])){
						for(int i=0;i<song.size();i++){
							bw.write(prev_user+","+song.get(i)+","+(count.get(i)/totalCount)+"\n");
						}
						song.clear();
						count.clear();
						// Reset here so that the increment below counts the new user's first play.
						totalCount=0;
					}
				}
				prev_song=data[1];
				prev_user=data[0];
				tmpCount=1;
				totalCount++;
			}
			// The last user's songs are flushed after end of file, since no user change follows
			// them.
			song.add(prev_song);
			count.add(tmpCount);
			for(int i=0;i<song.size();i++){
				bw.write(prev_user+","+song.get(i)+","+(count.get(i)/totalCount)+"\n");
			}
			song.clear();
			count.clear();
			
		}catch(IOException e){
			e.printStackTrace();
		}
		finally {
        	try {
				if (br != null)br.close();
				if (bw != null)bw.close();
        	} 
        	catch (IOException ex) {
				ex.printStackTrace();
        	}
        }
		
		
	}

}
