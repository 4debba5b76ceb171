/*
 * Backs the main pager with a list of VehicleDTO objects: one page per vehicle, with the vehicle's
 * model as the tab title. MainActivity clears and refills the list returned by getVehicleDTOList,
 * then calls notifyDataSetChanged. Because getItemPosition reports every page as gone, the pager
 * recreates all pages from the new list.
 */
package hu.galtatro.fuellog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hu.galtatro.fuellog.database.dto.VehicleDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Main adapter of the vehicles.
 * Collecting the vehicles in a list for the pagerfragment.
 */
public class MainFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * A mutable list shared by reference with callers of the getter, who change it directly.
     */
    private List<VehicleDTO> vehicles = new ArrayList<VehicleDTO>();

    public MainFragmentAdapter(final FragmentManager fm) {
        super(fm);
    }

    public void setVehicleDTOList(final List<VehicleDTO> vehicles) {
        // Stores the reference given, not a copy. The pager only changes after
        // notifyDataSetChanged is called.
        this.vehicles = vehicles;
    }

    public List<VehicleDTO> getVehicleDTOList() {
        return vehicles;
    }

    @Override
    public Fragment getItem(final int position) {
        // Builds a fresh fragment from the DTO at this index.
        return VehicleFragment.newInstance(vehicles.get(position));
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return vehicles.get(position).getModel();
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public int getItemPosition(final Object object) {
        // Marks every existing page as gone, so a data change recreates all pages rather than
        // keeping stale ones.
        return POSITION_NONE;
    }

}
