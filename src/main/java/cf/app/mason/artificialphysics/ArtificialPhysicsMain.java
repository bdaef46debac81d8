/*
 * Entry point that reads the run parameters from the command line, initializes the simulation
 * engine and builds the world. It then either opens MASON's console on the world or runs the world
 * headless to Param.MaxTime and prints each application's log line. The nested Gui wraps the
 * world's MASON state for the console and draws the world's environment field once the simulation
 * starts.
 */
package cf.app.mason.artificialphysics;

import cf.common.Param;
import cf.sim.SimEngine;

import java.awt.Color;

import javax.swing.JFrame;

import sim.display.Console;
import sim.display.Controller;
import sim.display.Display2D;
import sim.display.GUIState;
import sim.portrayal.continuous.ContinuousPortrayal2D;

/**
 * Starts the ArtificialPhysics simulation with MASON. Arguments: an optional maximum time
 * (default 1500), and "gui" to show the robots in MASON's console instead of running headless.
 */
public class ArtificialPhysicsMain {

    public static void main(String[] args) {
        Param.EnableMason = true;
        // Defaults are set before the arguments are read so an argument can override them; for
        // example, "gui 2000" shows the console and runs to time 2000.
        Param.MaxTime = 1500;
        for (String a : args) {
            if (a.equals("gui")) Param.GUI = true;
            else Param.MaxTime = Double.parseDouble(a);
        }
        // Resets the engine's time, queue, random streams and logs; the world is created only
        // after that.
        SimEngine.initialize();
        ArtificialPhysicsWorld world = new ArtificialPhysicsWorld();

        if (Param.GUI) {
            new Console(new Gui(world)).setVisible(true);
            // In GUI mode the console drives the simulation, so the headless run below is skipped.
            return;
        }
        // With Param.EnableMason set, this starts the world's SimState and steps MASON's schedule
        // until Param.MaxTime.
        new SimEngine().run(world, false);
        for (ArtificialPhysicsApp app : world.app) System.out.println(app.name() + app.logRepLong());
    }

    /** MASON's display of the world's environment */
    static class Gui extends GUIState {
        ArtificialPhysicsWorld world;
        Display2D display;
        JFrame frame;
        ContinuousPortrayal2D portrayal = new ContinuousPortrayal2D();

        Gui(ArtificialPhysicsWorld world) {
            // The GUI state wraps the world's own SimState, so the console steps the same
            // simulation.
            super(world.simstate);
            this.world = world;
        }

        @Override
        public void init(Controller c) {
            try {
                super.init(c);
                display = new Display2D(600, 600, this);
                display.setBackdrop(Color.white);
                display.attach(portrayal, "Robots");
                frame = display.createFrame();
                frame.setTitle("ArtificialPhysics");
                c.registerFrame(frame);
                frame.setVisible(true);
            } catch (RuntimeException e) {
                e.printStackTrace(); // the console would hide it
                throw e;
            }
        }

        @Override
        public void start() {
            super.start();
            // The field is attached here, after super.start, rather than in init; reset then
            // clears the display before it is repainted.
            portrayal.setField(world.environment);
            display.reset();
            display.repaint();
        }

        @Override
        public void quit() {
            super.quit();
            if (frame != null) frame.dispose();
        }
    }

}
