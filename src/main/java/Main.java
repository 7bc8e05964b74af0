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
	    // The two-argument call recommends around one song the user is listening to.
	    rec=r.recommend((long) 2088593,(long) 289720);
	    for(long temp:rec)
	    {
	    	System.out.println(temp);
	    }

	}

}
