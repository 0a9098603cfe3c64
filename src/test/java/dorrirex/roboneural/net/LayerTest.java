/*
 * Unit tests for Layer that set its connections, error and lastInput fields directly, then check
 * the forward pass, the tanh derivative and one training step against hand-computed values.
 */
package dorrirex.roboneural.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LayerTest {

    @Test
    void getOutputIsTanhOfWeightedInput() {
        Layer layer = new Layer(2, 3, 0.1);
        // connections[i][j] weights input i into output j, so the outputs are tanh(1*0.5 + 2*0.25
        // = 1), tanh(-1 + 4 = 3) and tanh(0 + 2 = 2).
        layer.connections = new double[][]{{0.5, -1, 0}, {0.25, 2, 1}};
        double[] expected = {Math.tanh(1), Math.tanh(3), Math.tanh(2)};
        assertArrayEquals(expected, layer.getOutput(new double[]{1, 2}), 1e-12);
    }

    @Test
    void derivativeTanhHasFloorForSaturatedValue() {
        Layer layer = new Layer(1, 1, 0.1);
        assertEquals(1, layer.derivativeTanh(0), 1e-12);
        // In double precision tanh(50) is 1, so 1 - tanh² would be zero; the derivative returns
        // this small positive floor instead.
        assertEquals(2.220446049250313e-16, layer.derivativeTanh(50));
    }

    @Test
    void trainStepsBySignOfInputAndResetsNaNWeight() {
        Layer layer = new Layer(2, 1, 0.1);
        layer.connections = new double[][]{{Double.NaN}, {0.5}};
        layer.error = new double[]{0.5};
        layer.lastInput = new double[]{1, -3};
        layer.train();
        // The step works out to 0.5 * 0.7864 * 2 * 0.1, about 0.0786; the negative input makes the
        // weight move down by that amount.
        double step = 0.5 * (1 - Math.pow(Math.tanh(0.5), 2)) * 2 * 0.1;
        // The NaN weight is reset to 0 rather than stepped.
        assertEquals(0, layer.connections[0][0]);
        assertEquals(0.5 - step, layer.connections[1][0], 1e-12);
    }
}
