/*
 * Tests MultiLayerPerceptron by reaching into its layer array n and the layers' connections. The
 * tests cover the forward pass chaining layers, bin choice by largest output, the target
 * distribution around a bin, single back-propagation steps and the learning-rate setter. They also
 * check the score as a mean inverse distance between chosen and labelled bins. squaredDistance is
 * reused by RCMachineTest to measure how far an output lies from a target.
 */
package dorrirex.roboneural.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MultiLayerPerceptronTest {

    /**
     * Loops over a's length, so b must be at least as long.
     */
    static double squaredDistance(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return sum;
    }

    @Test
    void getOutputRunsAllLayers() {
        MultiLayerPerceptron m = new MultiLayerPerceptron(new int[]{3, 5, 16}, 0.1);
        double[] input = {0.2, -0.4, 0.9};
        double[] output = m.getOutput(input);
        // Three widths give two layers, one for each adjacent pair.
        assertEquals(2, m.n.length);
        assertArrayEquals(m.n[1].getOutput(m.n[0].getOutput(input)), output);
        for (double v : output) {
            // Every output passes through tanh, so it stays strictly inside (-1, 1).
            assertTrue(v > -1 && v < 1);
        }
    }

    @Test
    void getBinGivesIndexOfLargestOutputAndKeepsFifteenOnTie() {
        MultiLayerPerceptron m = new MultiLayerPerceptron(new int[]{1, 16}, 0.1);
        double[] weights = m.n[0].connections[0];
        // With the single input set to 1 and all weights zero, output j is tanh(weights[j]), so
        // the chosen weights decide the largest output.
        Arrays.fill(weights, 0);
        weights[3] = 0.5;
        weights[15] = 0.5;
        // Outputs 3 and 15 tie at tanh(0.5), and the expected 15 means the higher index wins the
        // tie.
        assertEquals(15, m.getBin(new double[]{1}));
        weights[7] = 0.9;
        assertEquals(7, m.getBin(new double[]{1}));
    }

    @Test
    void getDistributionFallsOffWithDistance() {
        double[] d = new MultiLayerPerceptron(new int[]{1, 16}, 0.1).getDistribution(3);
        assertEquals(16, d.length);
        // Each entry is 1/(|k - 3| + 1): d[3] = 1, d[5] = 1/3, d[0] = 1/4.
        assertEquals(1, d[3]);
        assertEquals(1.0 / 3, d[5], 1e-12);
        assertEquals(1.0 / 4, d[0], 1e-12);
    }

    @Test
    void backPropogateMovesEveryLayerAndBringsOutputCloser() {
        MultiLayerPerceptron m = new MultiLayerPerceptron(new int[]{2, 8, 16}, 0.01);
        double[] input = {0.5, -0.3};
        double[] target = m.getDistribution(3);
        double before = squaredDistance(m.getOutput(input), target);
        // The rows are cloned because backPropogate changes the connection arrays in place.
        double[] first = m.n[0].connections[0].clone();
        double[] last = m.n[1].connections[0].clone();
        m.backPropogate(input, 3);
        assertTrue(squaredDistance(m.getOutput(input), target) < before);
        assertFalse(Arrays.equals(first, m.n[0].connections[0]));
        assertFalse(Arrays.equals(last, m.n[1].connections[0]));
    }

    @Test
    void setLearningRateChangesLaterSteps() {
        MultiLayerPerceptron m = new MultiLayerPerceptron(new int[]{2, 8, 16}, 0.01);
        double[] input = {0.5, -0.3};
        double[] before = m.getOutput(input);
        m.setLearningRate(0);
        m.backPropogate(input, 3);
        // A rate of 0 leaves every weight, and so the output, unchanged.
        assertArrayEquals(before, m.getOutput(input));
        m.setLearningRate(0.01);
        m.backPropogate(input, 3);
        assertFalse(Arrays.equals(before, m.getOutput(input)));
    }

    @Test
    void getScoreIsMeanOfInverseDistance() {
        MultiLayerPerceptron m = new MultiLayerPerceptron(new int[]{2, 16}, 0.1);
        double[] input = {0.5, -0.3};
        int bin = m.getBin(input);
        ArrayList<double[]> data = new ArrayList<>(List.of(input, input));
        ArrayList<Integer> labels = new ArrayList<>(List.of(bin, bin + 1));
        // The same input gives the same bin, so the first label scores 1/(0 + 1) = 1 and the
        // second 1/(1 + 1) = 0.5, for a mean of 0.75.
        assertEquals(0.75, m.getScore(data, labels), 1e-12);
        // With no samples the mean is 0/0, which is NaN.
        assertTrue(Double.isNaN(m.getScore(new ArrayList<>(), new ArrayList<>())));
    }
}
