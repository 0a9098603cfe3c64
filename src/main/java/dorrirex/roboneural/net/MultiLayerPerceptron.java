/*
 * Chains Layer objects into a feed-forward network and trains it toward a soft target spread over
 * the output indices. backPropogate measures the output error against getDistribution, then walks
 * the layers from last to first. For each layer it reruns the forward pass to refresh that layer's
 * lastInput, derives its error from the layer above using that layer's pre-training weights, then
 * trains it. getBin picks the strongest output, and getScore averages a closeness reward over a
 * dataset.
 */
package dorrirex.roboneural.net;

import java.util.ArrayList;
import java.util.Arrays;


public class MultiLayerPerceptron {

    /**
     * Layers in forward order; n[i] maps layers[i] inputs to layers[i+1] outputs.
     */
    public Layer[] n;
    double learningRate;
    private double[] outputErr;

    /**
     * layers lists every level's size, input first, so it needs at least two entries; e.g. {4, 8,
     * 3} yields two layers.
     */
    public MultiLayerPerceptron(int[] layers, double learningRate) {
        n = new Layer[layers.length - 1];
        this.learningRate = learningRate;
        for (int i = 0; i < n.length; i++) {
            n[i] = new Layer(layers[i], layers[i + 1], learningRate);
        }
    }

    public double[] getOutput(double[] input) {
        return getLeveledOutput(input, n.length - 1);
    }

    /**
     * Each layer keeps its own copy of the rate, so the new value must be pushed to every one.
     */
    public void setLearningRate(double v){
        learningRate = v;
        for (Layer layer : n) {
            layer.learningRate = v;
        }
    }

    public int getBin(double[] input) {
        double[] output = getOutput(input);
        double best = output[15];
        int bestIndex = 15;
        for (int i = 0; i < output.length; i++) {
            if (output[i] > best) {
                best = output[i];
                bestIndex = i;
            }
        }
        return bestIndex;
    }


    /**
     * Runs layers 0 to level-1, records their result as layer level's lastInput, then returns
     * layer level's output.
     */
    private double[] getLeveledOutput(double[] input, int level) {
        double[] output = input.clone();
        for (int i = 0; i < level; i++) {
            output = n[i].getOutput(output);
        }
        n[level].lastInput = output;
        return n[level].getOutput(output);
    }


    public void backPropogate(double[] input, int target) {
        double[] err = new double[n[n.length - 1].outputCount];
        double[] predicted = getOutput(input);


        double[] distribution = getDistribution(target);
        for (int i = 0; i < err.length; i++) {
            // Error per output is the target value minus the prediction.
            err[i] += distribution[i] - predicted[i];
        }
        outputErr = err;

        //Set error from the weights as they were before this step, then update weights

        double[][] upper = null;
        for (int l = n.length - 1; l >= 0; l--) {
            // Layer l's lastInput comes from the layers below, which this loop has not trained
            // yet.
            getLeveledOutput(input, l); //refresh last inputs
            setError(l, upper);
            // A copy, not a reference, because train changes connections in place and the lower
            // layer needs the old weights.
            upper = copyConnections(l);
            n[l].train();
        }

    }


    double[][] copyConnections(int layer) {
        return Arrays.stream(n[layer].connections).map(double[]::clone).toArray(double[][]::new);
    }

    private void setError(int layer, double[][] upper) {
        double[] err = new double[n[layer].outputCount];
        if (layer == n.length - 1) {
            // The last layer takes the raw output error stored by backPropogate.
            err = outputErr;
        } else {
            for (int i = 0; i < err.length; i++) {
                for (int j = 0; j < n[layer + 1].outputCount; j++) {
                    // Reads layer+1's error after its train call has already scaled it in place.
                    err[i] += n[layer + 1].error[j] * upper[i][j];
                }
            }
        }
        n[layer].error = err.clone();
    }



    /**
     * Soft target that peaks at 1 for index target and falls off as 1/(distance+1); e.g. target 2
     * over 4 outputs gives 1/3, 1/2, 1, 1/2.
     */
    public double[] getDistribution(double target) {
        double[] d = new double[n[n.length - 1].outputCount];

        for (int i = 0; i < d.length; i++) {
            d[i] = 1 / (Math.abs(target - i) + 1);
        }
        return d;
    }


    public double getScore(ArrayList<double[]> data, ArrayList<Integer> output) {
        double score = 0;
        for (int s = 0; s < data.size(); s++) {
            double[] d = data.get(s);
            double predicted = getBin(d);
            double real = output.get(s);
            // The reward is 1 for an exact bin, 1/2 for one off, and so on. An empty dataset
            // yields 0.0/0, which is NaN.
            score += 1 / (Math.abs(predicted - real) + 1);
        }
        return score / data.size();
    }

}
