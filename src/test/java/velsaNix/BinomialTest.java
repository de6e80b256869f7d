/*
 * Checks the negative binomial and hypergeometric densities, their left and right cumulative
 * tails, the overloads that stop at a p limit, and the coefficient and factorial helpers against
 * values worked out by hand from small integers.
 */
package velsaNix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinomialTest {

	/**
	 * Tolerance for results built from small exact fractions; the negative binomial tails are
	 * checked with the looser 1e-9.
	 */
	private static final double EPS = 1e-12;

	@Test
	public void negativeBinomial() {
		// C(2,1) * 0.5^2 * 0.5^1
		assertEquals(0.25, Binomial.negBinomial(0.5, 2, 1), EPS);
		// P(0) + P(1) = 0.25 + 0.25
		assertEquals(0.5, Binomial.cumNegBinom(0.5, 2, 1), EPS);
		// The right tail from 2 is one minus P(0) + P(1), so 1 - 0.5 = 0.5.
		assertEquals(0.5, Binomial.cumNegBinomRightTail(0.5, 2, 2), 1e-9);
	}

	@Test
	public void hyperGeometric() {
		// N=10, m=3, n=5: C(3,1) C(7,4) / C(10,5) = 105/252
		assertEquals(105.0 / 252, Binomial.hyperGeometric(10, 3, 5, 1), EPS);
		// four successes out of three are impossible
		assertEquals(0.0, Binomial.hyperGeometric(10, 3, 5, 4), EPS);
		// P(0) + P(1) = (21 + 105) / 252, with P(0) = C(7,5) / C(10,5).
		assertEquals(126.0 / 252, Binomial.cumHyperGeometric(10, 3, 5, 1), EPS);
		// P(2) + P(3) = (C(3,2) C(7,3) + C(7,2)) / 252 = (105 + 21) / 252.
		assertEquals(126.0 / 252, Binomial.cumHyperGeometricRightTail(10, 3, 5, 2), EPS);
	}

	@Test
	public void leftTailAndRightTailFromTheNextValueAddUpToOne() {
		// The left tail up to k and the right tail from k + 1 cover every value, so they sum to
		// one.
		assertEquals(1.0, Binomial.cumNegBinom(0.3, 3, 4) + Binomial.cumNegBinomRightTail(0.3, 3, 5), 1e-9);
		assertEquals(1.0, Binomial.cumHyperGeometric(20, 8, 6, 2) + Binomial.cumHyperGeometricRightTail(20, 8, 6, 3), EPS);
	}

	@Test
	public void pLimitOverloadsReturnOneOncePastTheLimit() {
		// the first term, P(1) or P(2) = 105/252, already passes 0.4
		assertEquals(1.0, Binomial.cumHyperGeometric(10, 3, 5, 1, 0.4), EPS);
		assertEquals(1.0, Binomial.cumHyperGeometricRightTail(10, 3, 5, 2, 0.4), EPS);
		// A limit of 0.9 is never passed, so the full sums come back unchanged.
		assertEquals(126.0 / 252, Binomial.cumHyperGeometric(10, 3, 5, 1, 0.9), EPS);
		assertEquals(126.0 / 252, Binomial.cumHyperGeometricRightTail(10, 3, 5, 2, 0.9), EPS);
	}

	@Test
	public void coefficientsAndFactorials() {
		// C(10,3) = C(10,7) by symmetry; k above n gives 0, and its log gives negative infinity.
		assertEquals(120.0, Binomial.binomCoeff(10, 3), EPS);
		assertEquals(120.0, Binomial.binomCoeff(10, 7), EPS);
		assertEquals(1.0, Binomial.binomCoeff(5, 0), EPS);
		assertEquals(0.0, Binomial.binomCoeff(3, 4), EPS);
		assertEquals(Math.log(120), Binomial.logBinomCoeff(10, 3), EPS);
		assertEquals(Math.log(120), Binomial.logBinomCoeff(10, 7), EPS);
		assertEquals(Double.NEGATIVE_INFINITY, Binomial.logBinomCoeff(3, 4), 0.0);
		assertEquals(120L, Binomial.faculty(5));
		assertEquals(120.0, Binomial.facultyDouble(5), EPS);
		// log(1!) = 0.
		assertEquals(Math.log(120), Binomial.logFaculty(5), EPS);
		assertEquals(0.0, Binomial.logFaculty(1), EPS);
	}
}
