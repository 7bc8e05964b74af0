import java.util.List;

import recommender.main.Recommender;

public class Main {

	public static void main(String[] args) {
		Recommender r=new Recommender();
		// Builds ratings.csv in the second folder from the logs under the first, then loads the
		// model.
		r.train(args[0], args[1]);
		List<Long> rec=r.recommend((long) 2088593);
	    for(long temp:rec)
	    {
	    	System.out.println(temp);
	    }
	    // The two-argument call recommends around one song the user is listening to. It gives null
	    // when the song is not in the model, and then nothing is printed.
	    rec=r.recommend((long) 2088593,(long) 289720);
	    if(rec!=null)
	    for(long temp:rec)
	    {
	    	System.out.println(temp);
	    }

	}

}
