/*
 * A fully connected layer with tanh activation. getOutput maps an input vector through the weight
 * matrix. train adjusts the weights from error and lastInput, which MultiLayerPerceptron fills in
 * before calling it. Weights start uniform in [0,1).
 */
package dorrirex.roboneural.net;

public class Layer {

    /**
     * Weight matrix indexed [input][output], so column i feeds output i.
     */
    double[][] connections;
    /**
     * Per-output error, set from outside before train. train scales it in place, so the network
     * reads the scaled values when it propagates error to the layer below.
     */
    double[] error;

    /**
     * Input recorded on the network's last forward pass for this layer; train uses only its signs.
     */
    double[] lastInput;

    int inputCount;
    int outputCount;
    double learningRate;
    int batchSize;
    int batchCount;


    public Layer(int inputNum, int outputNum, double learningRate) {
        inputCount = inputNum;
        outputCount = outputNum;
        this.learningRate = learningRate;

        connections = new double[inputCount][outputCount];
        for (int i = 0; i < inputCount; i++) {
            for (int j = 0; j < outputCount; j++) {
                connections[i][j] = Math.random();
            }
        }

    }


    /**
     * Each output is tanh of the weighted sum over the first inputCount inputs, so values lie
     * within [-1, 1].
     */
    public double[] getOutput(double[] input) {
        double[] output = new double[outputCount];
        for (int i = 0; i < outputCount; i++) {
            for (int j = 0; j < inputCount; j++) {
                output[i] += input[j] * connections[j][i];
            }
            output[i] = Math.tanh(output[i]);
        }
        return output;
    }


    public void train() {
        double[] delta = new double[error.length];
        for (int i = 0; i < delta.length; i++) {
            // Scales the error by the tanh slope taken at the error value itself; e.g. an error of
            // 0 stays 0, and large errors shrink toward the floor.
            error[i] *= derivativeTanh(error[i]);
            delta[i] = error[i] * 2;
        }
        for (int i = 0; i < delta.length; i++) {
            for (int j = 0; j < inputCount; j++) {
                // The step depends only on the sign of each input, not its size; a zero input
                // leaves its weight unchanged.
                double step = delta[i] * learningRate * Math.signum(lastInput[j]);
                connections[j][i] += step;
                // reset weights that became NaN or infinite
                if (connections[j][i] * 0 != 0)
                    connections[j][i] = 0;
            }


        }
    }

    public double derivativeTanh(double x) {
        // Slope 1 - tanh^2 with a tiny positive floor, so the result never reaches zero; at x = 0
        // it is 1.
        return fastMax(1 - Math.pow(Math.tanh(x), 2), 2.220446049250313e-16);
    }

    public double fastMax(double a, double b) {
        if (a > b) {
            return a;
        } else {
            return b;
        }
    }
}
