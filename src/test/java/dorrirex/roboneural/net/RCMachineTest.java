/*
 * Tests RCMachine on one fixed two-value input. Outputs must stay within the tanh range and bins
 * within 0 to 15, and one back-propagation step must move the output toward the target for bin 3.
 * The score must follow the same mean-inverse-distance rule as MultiLayerPerceptron.
 */
package dorrirex.roboneural.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RCMachineTest {

    private final double[] input = {0.5, -0.3};

    @Test
    void getOutputAndGetBinTakeUnmultipliedInput() {
        RCMachine rc = new RCMachine(new int[]{2, 16}, 3, 0.1);
        double[] output = rc.getOutput(input);
        assertEquals(16, output.length);
        for (double v : output) {
            assertTrue(v > -1 && v < 1);
        }
        int bin = rc.getBin(input);
        assertTrue(bin >= 0 && bin < 16);
    }

    @Test
    void backPropogateBringsOutputCloser() {
        RCMachine rc = new RCMachine(new int[]{2, 4, 16}, 3, 0.01);
        // Borrows MultiLayerPerceptron's getDistribution for the target; that network is never
        // trained, so its learning rate of 0 has no effect.
        double[] target = new MultiLayerPerceptron(new int[]{1, 16}, 0).getDistribution(3);
        double before = MultiLayerPerceptronTest.squaredDistance(rc.getOutput(input), target);
        rc.backPropogate(input, 3);
        assertTrue(MultiLayerPerceptronTest.squaredDistance(rc.getOutput(input), target) < before);
    }

    @Test
    void getScoreIsMeanOfInverseDistance() {
        RCMachine rc = new RCMachine(new int[]{2, 16}, 3, 0.1);
        int bin = rc.getBin(input);
        ArrayList<double[]> data = new ArrayList<>(List.of(input, input));
        ArrayList<Integer> labels = new ArrayList<>(List.of(bin, bin + 1));
        // Labels bin and bin + 1 score 1 and 1/2, which average to 0.75.
        assertEquals(0.75, rc.getScore(data, labels), 1e-12);
        assertTrue(Double.isNaN(rc.getScore(new ArrayList<>(), new ArrayList<>())));
    }
}
