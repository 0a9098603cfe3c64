/*
 * Wraps a MultiLayerPerceptron behind a learned input encoding. Each raw value is repeated repeat
 * times and compared against its own trainable point, and the encoding is tanh of the inverse
 * distance. backPropogate copies the first layer's weights, trains the network on the encoded
 * input, then moves the points using the first layer's error and those pre-update weights. The
 * output, bin and score calls encode the same way before delegating.
 */
package dorrirex.roboneural.net;

import java.util.ArrayList;

public class RCMachine {

    private MultiLayerPerceptron mlp;
    private double[] pointLayer;
    private int[] layers;
    private double pointLearning;
    private int repeat;

    /**
     * f is the repeat count. layers[0] is the raw input size and is multiplied by f on a copy,
     * leaving the caller's array unchanged. Points start uniform in [0,1).
     */
    public RCMachine(int[] layers, int f, double learningRate) {
        repeat = f;
        pointLearning = learningRate;
        this.layers = layers.clone();
        this.layers[0] *= repeat;

        pointLayer = new double[this.layers[0]];

        for (int i = 0; i < this.layers[0]; i++) {
            pointLayer[i] = Math.random();
        }

        mlp = new MultiLayerPerceptron(this.layers, learningRate);

    }

    private double[] createInput(double[] real) {
        //repeat them by repeat  A B   ->   A A A B B B
        double[] input = new double[pointLayer.length];
        for (int i = 0; i < pointLayer.length; i++) {
            // Slot i belongs to raw value i / repeat; e.g. with repeat 3, slot 4 reads real[1].
            // The closer the point, the nearer the result is to 1; an exact match gives 1/0 =
            // infinity, and tanh of that is 1.
            input[i] = Math.tanh(1 / Math.abs(pointLayer[i] - real[i / repeat]));
        }
        return input;

    }

    /**
     * Reads mlp.n[0].error, so it must run after mlp.backPropogate, with the first layer's weights
     * from before that step. Each point moves by the sign of its distance to the raw value.
     */
    private void trainPoints(double[] input, double[][] weights) {
        // Back-projects the first layer's error onto each encoded slot, the same sum that setError
        // uses for hidden layers.
        double[] err = new double[pointLayer.length];
        for (int i = 0; i < err.length; i++) {
            for (int j = 0; j < mlp.n[0].outputCount; j++) {
                err[i] += mlp.n[0].error[j] * weights[i][j];
            }
        }
        for (int i = 0; i < pointLayer.length; i++) {
            err[i] *= derivativeTanh(err[i]);
            // A positive scaled error moves the point toward its raw value and a negative one
            // moves it away; a point equal to the raw value stays put.
            pointLayer[i] += err[i] * 2 * pointLearning * Math.signum(input[i / repeat] - pointLayer[i]);
        }
    }

    public void backPropogate(double[] input, int target) {
        // Copied first because mlp.backPropogate trains layer 0 in place.
        double[][] weights = mlp.copyConnections(0);
        mlp.backPropogate(createInput(input), target);
        trainPoints(input, weights);
    }

    public double[] getOutput(double[] input) {
        return mlp.getOutput(createInput(input));
    }

    public int getBin(double[] input) {
        return mlp.getBin(createInput(input));
    }

    /**
     * Same reward as MultiLayerPerceptron.getScore, but computed on encoded inputs; an empty
     * dataset also gives NaN.
     */
    public double getScore(ArrayList<double[]> data, ArrayList<Integer> output) {
        double score = 0;
        for (int s = 0; s < data.size(); s++) {
            double[] d = data.get(s);
            double predicted = getBin(d);
            double real = output.get(s);
            score += 1 / (Math.abs(predicted - real) + 1);
        }
        return score / data.size();
    }


    public double derivativeTanh(double x) {
        // Same floored tanh slope as Layer.derivativeTanh, applied here to the point errors.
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
