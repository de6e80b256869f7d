package velsaNix;

public class Binomial {

	// Calculates the cumulative negative binomial distribution
		// pval: Result probability for this number
		// probability: probability of success
		// success: number of successes
		// failure: number of failures
			// therefore the faculty: C(success+failure-1,success-1)
		public static double cumNegBinom(double probability, int success, int failure)
		{
			// Sums P(X = i) for i from 0 up to failure, so a negative failure leaves the result at
			// 0.0.
			double pval = 0.0;
			// The negative binomial in calculated separately
			for(int i=0; i<=failure; i++)
			{
				pval += negBinomial(probability, success, i);
			}
			return pval;
		}
		
		// Calculates the right tail of the cumulative negative binomial distribution
			// pval: Result probability for this number
			// probability: probability of success
			// success: number of successes
			// failure: number of failures
				// therefore the faculty: C(success+failure-1,success-1)
		public static double cumNegBinomRightTail(double probability, int success, int failure)
		{
			double pval = 0.0;
			double precision = 0.000000000000001;
			double pold = 0.0;
			pold = negBinomial(probability, success, failure);
			pval = pold;
			boolean check = true;
			// Stops once consecutive terms differ by less than the precision,
				// or after a fixed maximum number of terms
			int stop = 10000000;
			int count = 0;
			// The negative binomial in calculated separately
			while(check && count < stop)
			{
				count++;
				// Each term is recomputed from scratch, so a long run costs one full
				// log-coefficient loop per term.
				double pnew = negBinomial(probability, success, failure+count);
				// The term whose step falls below the precision is still added before the loop
				// ends.
				if(Math.abs(pold - pnew) < precision)
				{
					check = false;
				}
				pval += pnew;
				pold = pnew;
			}
			return pval;
		}
		
		// Calculates the negative binomial distribution
		// pval: Result probability for this number
		// probability: probability of success
		// success: number of successes
		// failure: number of failures
			// therefore the faculty: C(success+failure-1,success-1)
		public static double negBinomial(double probability, int success, int failure)
		{
			double firstterm = 0.0;
			double secterm = 0.0;

			// probability must lie strictly between 0 and 1, otherwise a log here becomes
			// -Infinity.
			firstterm = success * Math.log(probability);
			secterm = failure * Math.log(1 - probability);
			// Works in log space so a large coefficient times tiny powers stays finite; e.g.
			// probability 0.5, success 2, failure 1 gives C(2,1)*0.25*0.5 = 0.25.
			return Math.exp(logBinomCoeff(success + failure - 1, success - 1) + firstterm + secterm);
		}
		
		// Calculates the logarithm of a binomial Coeff, space saving method
		// over: C(over, under) over top
		// under: C(over, under) under bottom
		public static double logBinomCoeff(int over, int under)
		{
			if(under > over)
			{
				return Double.NEGATIVE_INFINITY;
			}
			else if(under < over - under) // Easier way out, less multiplications of small numbers more multiplications of fractions
			{
				double first = 0.0;
				double second = 0.0;

				// Uses C(over,under) = C(over,over-under) so both loops run over the smaller side;
				// e.g. C(10,3) sums log 8..10 minus log 1..3, log(720/6) = log 120.
				for(int i = over-under+1; i <= over; i=i+1)
				{
					first += Math.log(i);
				}

				for(int i = 1; i <= under; i++)
				{
					second += Math.log(i);
				}
				return first-second;
			}
			else
			{
				double first = 0.0;
				double second = 0.0;

				for(int i = under+1; i <= over; i=i+1)
				{
					first +=Math.log(i);
				}

				for(int i = 1; i <= over-under; i++)
				{
					second += Math.log(i);
				}
				return first-second;
			}
		}

		// Calculates the binomial coefficiency, doubles are used as the outcome mostly
		// over: C(over, under) over top
		// under: C(over, under) under bottom
		public static double binomCoeff(int over, int under)
		{
			if(under > over)
			{
				return 0.0;
			}
			else if(under == 0)
			{
				return 1.0;
			}
			else if(under < over - under) // Easier way out, less multiplications of small numbers more multiplications of fractions
			{
				double first = 1.0;
				double second = 1.0;

				// Products are doubles, so large arguments give Infinity, and the quotient
				// Infinity or NaN, rather than an exception.
				for(int i = over-under+1; i <= over; i=i+1)
				{
					first *= i;
				}

				for(int i = 1; i <= under; i++)
				{
					second *= i;
				}
				return first/second;
			}
			else
			{
				double first = 1.0;
				double second = 1.0;

				for(int i = under+1; i <= over; i=i+1)
				{
					first *= i;
				}

				for(int i = 1; i <= over-under; i++)
				{
					second *= i;
				}
				return first/second;
			}
		}

		// Calculates the Hyper Geometric distribution of two intersecting groups
			// populationSize: N
			// successInPopulation: m
			// numberDraws: n
			// successesDraws: k
		public static double hyperGeometric(int populationSize, int successInPopulation, int numberDraws, int successesDraws)
		{
			double firstterm = 0.0;
			double secterm = 0.0;
			double thirdterm = 0.0;

			int N = populationSize;
			int m = successInPopulation;
			int n = numberDraws;
			int k = successesDraws;

			// P(X = k) = C(m,k) C(N-m,n-k) / C(N,n), taken in log space so the three coefficients
			// do not overflow.
			firstterm = logBinomCoeff(m, k);
			secterm = logBinomCoeff(N - m, n - k);
			thirdterm = logBinomCoeff(N, n);
			return Math.exp(firstterm + secterm - thirdterm);
		}

		// Calculates the cumulative HyperGeometric distribution
		public static double cumHyperGeometric(int populationSize, int successInPopulation, int numberDraws, int successesDraws)
		{
			double pval = 0.0;
			for(int i=0; i<=successesDraws; i++)
			{
				pval += hyperGeometric(populationSize, successInPopulation, numberDraws, i);
			}
			return pval;
		}

		// Calculates the cumulative HyperGeometric distribution with p-value exit
		public static double cumHyperGeometric(int populationSize, int successInPopulation, int numberDraws, int successesDraws, double pLimit)
		{
			double pval = 0.0;
			for(int i=successesDraws; i >= 0; i--)
			{
				pval += hyperGeometric(populationSize, successInPopulation, numberDraws, i);
				// Past pLimit the exact value is dropped and 1.0 returned, so callers only learn
				// that the tail exceeds the limit.
				if(pval > pLimit)
					return 1.0;
			}
			return pval;
		}


		// Calculates the cumulative HyperGeometric distribution right tail
		public static double cumHyperGeometricRightTail(int populationSize, int successInPopulation, int numberDraws, int successesDraws)
		{
			double pval = 0.0;
			// Covers i from successesDraws through numberDraws, so successesDraws itself is part
			// of the upper tail.
			for(int i=numberDraws; i >= successesDraws; i--)
			{
				pval += hyperGeometric(populationSize, successInPopulation, numberDraws, i);
			}
			return pval;
		}

		// Calculates the cumulative HyperGeometric distribution from top with p-value exit
		public static double cumHyperGeometricRightTail(int populationSize, int successInPopulation, int numberDraws, int successesDraws, double pLimit)
		{
			double pval = 0.0;
			for(int i=successesDraws; i <= numberDraws; i++)
			{
				pval += hyperGeometric(populationSize, successInPopulation, numberDraws, i);
				// Same early exit as the left tail: any sum above pLimit reports 1.0.
				if(pval > pLimit)
					return 1.0;
			}
			return pval;
		}

		// Calculates the Faculty of one number, using a long
		// faculty: n! problems will occur after n is larger than 20
		public static long faculty(int n)
		{
			long fac = 1;
			for(int i = 1; i <= n; i++)
			{
				fac = fac*i;
			}
			return fac;
		}

		// Calculates the Faculty of one number, using a double
		// faculty: n! problems will occur after n is larger than 170
		public static double facultyDouble(int n)
		{
			double fac = 1.0;
			for(int i = 1; i <= n; i++)
			{
				fac = fac*i;
			}
			return fac;
		}

		// Calculates the log of the Faculty of one number
		// faculty: is calculated not the exact Faculty
		// n: is a number for C(n,i)
		public static double logFaculty(int n)
		{
			// Gives log(n!), which is 0 for n of 0 or 1 and stays finite where facultyDouble
			// overflows.
			double fac = 0.0;
			for(int i = 1; i <= n; i++)
			{
				fac = fac + Math.log(i);
			}
			return fac;
		}
}
